/*
 * Acts as an AdMob mediation custom banner event. It reads a nend spot ID and API key from the app
 * manifest's meta-data and builds a NendAdView from them. It then forwards the view's receive,
 * fail and click callbacks to the mediation listener and starts loading. destroy detaches that
 * listener and drops the view.
 */
package net.jp.sorairo.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

/**
 * 
 * 
 * イベントクラス
 * 
 * 
 */
public class NendEventBanner implements CustomEventBanner {
	private static final String tag = "NendEventBanner";
	/**
	 * nendアドビュー
	 */
	NendAdView nendAdView;

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			final Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest request, final Object customEventExtras) {
		Log.v(tag, "label=" + label);
		Log.v(tag, "serverParameter=" + serverParameter);
		
		ApplicationInfo ai = null;
		try {
			// If the package lookup fails, the method returns without calling the listener, so
			// mediation gets neither a success nor a failure callback.
			ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		// スポット ID
		int spotId = ai.metaData.getInt("nend-spotId");
		// API Key
		String apiKey = ai.metaData.getString("nend-apiKey");
		
		//nendAdViewの作成
		nendAdView = new NendAdView(activity.getApplicationContext(), spotId, apiKey);
		//nendAdViewにリスナーを登録
		nendAdView.setListener(new NendAdListener() {
			@Override
			public void onReceiveAd(NendAdView view) {
				Log.v(tag, "onReceiveAd()");
				// Passes the field's view rather than the callback argument, so a later request
				// that reassigns the field changes what is handed on.
				listener.onReceivedAd(nendAdView);
			}
			@Override
			public void onFailedToReceiveAd(NendAdView view) {
				Log.v(tag, "onFailedToReceiveAd()");
				listener.onFailedToReceiveAd();
			}
			@Override
			public void onClick(NendAdView adView) {
				Log.v(tag, "onClick()");
				listener.onClick();
			}
		});
		//nendAdViewの読み込み
		nendAdView.loadAd();
	}

	@Override
	public void destroy() {
		// The null check lets destroy run before any request, or more than once.
		if(nendAdView != null){
			nendAdView.removeListener();
			nendAdView = null;
		}
	}

}
