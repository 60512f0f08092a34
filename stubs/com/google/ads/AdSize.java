// Stand-in for the old AdMob SDK's banner size, handed on by mediation. Not in the built jar.
package com.google.ads;

public class AdSize {
}
