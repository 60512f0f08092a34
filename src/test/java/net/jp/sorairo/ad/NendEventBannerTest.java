/*
 * Drives NendEventBanner through the calls an ad mediation layer makes, with a listener that keeps
 * the received view and counts clicks and failures. The first request must deliver a NendAdView
 * built from manifest values and pass on exactly one click. A second request, made after the
 * manifest's API key is blanked, must end in one failure.
 */
package net.jp.sorairo.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NendEventBannerTest {
	@Test
	public void bannerFromManifestReachesMediation() {
		NendEventBanner banner = new NendEventBanner();
		// Destroying a banner that has made no request must not throw.
		banner.destroy();
		// One-element arrays let the anonymous listener update counts that the test reads
		// afterward.
		View[] received = new View[1];
		int[] clicks = new int[1];
		int[] failures = new int[1];
		Activity activity = Robolectric.setupActivity(Activity.class);
		CustomEventBannerListener listener = new CustomEventBannerListener() {
			@Override
			public void onReceivedAd(View view) {
				received[0] = view;
			}
			@Override
			public void onFailedToReceiveAd() {
				failures[0]++;
			}
			@Override
			public void onClick() {
				clicks[0]++;
			}
		};
		banner.requestBannerAd(listener, activity, "nend", null, new AdSize(), new MediationAdRequest(), null);

		NendAdView ad = (NendAdView) received[0];
		assertEquals(12345, ad.spotId);
		assertEquals("your-nend-api-key", ad.apiKey);
		ad.performClick();
		assertEquals(1, clicks[0]);
		banner.destroy();
		// A second destroy must be tolerated, and the later click must not raise the count, since
		// NendAdView.performClick notifies only a listener that is still set.
		banner.destroy();
		ad.performClick();
		assertEquals(1, clicks[0]);
		assertEquals(0, failures[0]);

		// NendAdView.loadAd reports failure for an empty API key, so blanking the manifest value
		// turns the reused banner's next request into a failure.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("nend-apiKey", "");
		banner.requestBannerAd(listener, activity, "nend", null, new AdSize(), new MediationAdRequest(), null);
		assertEquals(1, failures[0]);
	}
}
