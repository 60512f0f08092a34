// Stand-in for the nend ad SDK's listener. Not in the built jar.
package net.nend.android;

public interface NendAdListener {
	void onReceiveAd(NendAdView view);
	void onFailedToReceiveAd(NendAdView view);
	void onClick(NendAdView view);
}
