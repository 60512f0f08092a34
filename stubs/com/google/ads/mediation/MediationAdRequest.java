// Stand-in for the old AdMob SDK's mediation request, handed on by mediation. Not in the built jar.
package com.google.ads.mediation;

public class MediationAdRequest {
}
