// Stand-in for the nend ad SDK's banner view: it fetches no ad, it receives one for any positive
// spot id with a non-empty API key. Not in the built jar.
package net.nend.android;

import android.content.Context;
import android.view.View;

public class NendAdView extends View {
	public final int spotId;
	public final String apiKey;
	private NendAdListener listener;

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		this.spotId = spotId;
		this.apiKey = apiKey;
	}
	public void setListener(NendAdListener listener) {
		this.listener = listener;
	}
	public void removeListener() {
		listener = null;
	}
	public void loadAd() {
		if (listener == null) {
			return;
		}
		if (spotId > 0 && apiKey != null && !apiKey.isEmpty()) {
			listener.onReceiveAd(this);
		} else {
			listener.onFailedToReceiveAd(this);
		}
	}
	@Override
	public boolean performClick() {
		if (listener != null) {
			listener.onClick(this);
		}
		return super.performClick();
	}
}
