// Stand-in for the old AdMob SDK's mediation listener, which shows the banner it is handed. Not in the built jar.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
	void onReceivedAd(View view);
	void onFailedToReceiveAd();
	void onClick();
}
