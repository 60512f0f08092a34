// The start example: under Robolectric it plays Unity's C# side and the AdMob mediation's part.
//   mvn -q test -Dtest=Example -Dbattery=LEVEL,SCALE,STATUS -Dcalls="getCurrentBattery checkInstalled=PKG ..."
// It asserts nothing and stays out of the default test run.
package net.jp.sorairo.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		String[] battery = System.getProperty("battery", "45,50,2").split(",");
		// the device's sticky battery state, delivered when the plug-in registers its receiver
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(battery[0]))
				.putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(battery[1]))
				.putExtra(BatteryManager.EXTRA_STATUS, Integer.parseInt(battery[2])));
		UtilPlugin.createInstance(activity);
		UtilPlugin.resumeInstance();
		UtilPlugin plugin = UtilPlugin.getInstance();

		for (String call : System.getProperty("calls", "getCurrentBattery getCurrentBatteryCharged").trim().split("\\s+")) {
			String[] nameArg = call.split("=", 2);
			Object result;
			if (nameArg.length == 1) {
				result = UtilPlugin.class.getMethod(call).invoke(plugin);
			} else if (nameArg[0].equals("PluginVibration")) {
				plugin.PluginVibration(Integer.parseInt(nameArg[1]));
				result = "vibrated " + shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds() + " ms";
			} else {
				result = UtilPlugin.class.getMethod(nameArg[0], String.class).invoke(plugin, nameArg[1]);
			}
			if (nameArg[0].equals("launchApp")) {
				result = "started " + shadowOf(activity).getNextStartedActivity();
			} else if (nameArg[0].equals("saveScreenShot")) {
				result = "scanning " + ShadowMediaScannerConnection.getSavedPaths();
			}
			System.out.println(call + " -> " + result);
			if (nameArg[0].equals("saveScreenShot")) {
				// the media scanner's part, which Robolectric records but never completes
				for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
					plugin.mScanCompletedListener.onScanCompleted(path, null);
				}
				ShadowMediaScannerConnection.reset();
			}
		}

		// the mediation's part: the banner by its class name, its view shown, clicked once, then destroyed
		CustomEventBanner banner = (CustomEventBanner) Class.forName("net.jp.sorairo.ad.NendEventBanner")
				.getDeclaredConstructor().newInstance();
		View[] shown = new View[1];
		banner.requestBannerAd(new CustomEventBannerListener() {
			@Override
			public void onReceivedAd(View view) {
				NendAdView ad = (NendAdView) view;
				System.out.println("onReceivedAd spotId=" + ad.spotId + " apiKey=" + ad.apiKey);
				shown[0] = view;
			}
			@Override
			public void onFailedToReceiveAd() {
				System.out.println("onFailedToReceiveAd");
			}
			@Override
			public void onClick() {
				System.out.println("onClick");
			}
		}, activity, "nend", null, new AdSize(), new MediationAdRequest(), null);
		if (shown[0] != null) {
			shown[0].performClick();
		}
		banner.destroy();

		UtilPlugin.pauseInstance();
		UtilPlugin.destroyInstance();
	}
}
