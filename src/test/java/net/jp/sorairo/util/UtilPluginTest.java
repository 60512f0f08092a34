/*
 * Checks UtilPlugin's static lifecycle and each device query against Robolectric shadows. Every
 * test starts from an activity, a sticky 45/50 charging battery and a created, resumed instance,
 * and ends by destroying that instance. Values the plug-in reads from the system are planted
 * through shadows first. Unity callbacks are asserted on the text that
 * UnityPlayer.UnitySendMessage prints, which sent() captures from System.out.
 */
package net.jp.sorairo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HexFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class UtilPluginTest {
	private Activity activity;
	private UtilPlugin plugin;

	/**
	 * A new sticky broadcast replaces the previous one, so a receiver registered later sees only
	 * the latest battery state.
	 */
	private void battery(int level, int scale, int status) {
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status));
		// Runs the queued broadcast on the main looper, so registered receivers have updated
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the plug-in sends to Unity while it runs. */
	private static String sent(Runnable run) {
		// The old stream is put back in the finally block, so a throwing call cannot leave later
		// output redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Before
	public void start() {
		activity = Robolectric.setupActivity(Activity.class);
		// The battery is set before the plug-in exists, so registering its receiver on resume
		// delivers 45 of 50, which reads as 90 percent.
		battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
		UtilPlugin.createInstance(activity);
		UtilPlugin.resumeInstance();
		plugin = UtilPlugin.getInstance();
	}

	@After
	public void stop() {
		// Clears the static instance so no test inherits one from another.
		UtilPlugin.destroyInstance();
	}

	@Test
	public void lifecycleKeepsOneInstance() {
		// A second create replaces the instance instead of keeping the first.
		UtilPlugin.createInstance(activity);
		assertNotSame(plugin, UtilPlugin.getInstance());
		UtilPlugin.destroyInstance();
		assertNull(UtilPlugin.getInstance());
		// Resume, pause and destroy with no instance must not throw.
		UtilPlugin.resumeInstance();
		UtilPlugin.pauseInstance();
		UtilPlugin.destroyInstance();
	}

	@Test
	public void pauseStopsBatteryUpdatesUntilResume() {
		UtilPlugin.pauseInstance();
		// While paused the change to 10 of 50 is missed and the old 90 remains; resuming registers
		// again and gets the sticky 10 of 50, that is 20.
		battery(10, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(90, plugin.getCurrentBattery());
		UtilPlugin.resumeInstance();
		assertEquals(20, plugin.getCurrentBattery());
	}

	@Test
	public void batteryLevelIsPercentOfScale() {
		assertEquals(90, plugin.getCurrentBattery());
		UtilPlugin.createInstance(activity);
		// An instance that has not been resumed has received no battery state yet and reports 0.
		assertEquals(0, UtilPlugin.getInstance().getCurrentBattery());
	}

	@Test
	public void chargedWhileChargingOrFull() {
		assertTrue(plugin.getCurrentBatteryCharged());
		battery(50, 50, BatteryManager.BATTERY_STATUS_FULL);
		assertTrue(plugin.getCurrentBatteryCharged());
		// Both charging and full count as charged; discharging at 40 of 50 does not.
		battery(40, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(plugin.getCurrentBatteryCharged());
	}

	@Test
	public void vibrates() {
		plugin.PluginVibration(300);
		assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void versionNameFromManifest() {
		assertEquals("1.0", plugin.getVersionName());
	}

	@Test
	public void rootAndInstalledChecks() {
		assertFalse(plugin.isRoot());
		assertFalse(plugin.checkInstalled("com.example.game"));
		// Installing this su package is enough to make isRoot true.
		shadowOf(activity.getPackageManager()).addPackage("com.noshufou.android.su");
		shadowOf(activity.getPackageManager()).addPackage("com.example.game");
		assertTrue(plugin.isRoot());
		assertTrue(plugin.checkInstalled("com.example.game"));
	}

	@Test
	public void launchesOnlyAppsWithALauncher() {
		// An app with no MAIN/LAUNCHER activity starts nothing.
		plugin.launchApp("com.example.none");
		assertNull(shadowOf(activity).getNextStartedActivity());
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
		plugin.launchApp("com.example.game");
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void macAddressOfNamedInterface() throws Exception {
		// An unknown interface name yields an empty string.
		assertEquals("", plugin.getMacAddress("no-such-if"));
		for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = intf.getHardwareAddress();
			if (mac != null && mac.length == 6) {
				// The expected text is lowercase hex with no separators, so the bytes 0A 1B become
				// "0a1b"; the test needs a host interface with a 6-byte address.
				assertEquals(HexFormat.of().formatHex(mac), plugin.getMacAddress(intf.getName()));
				return;
			}
		}
		fail("no interface with a hardware address");
	}

	@Test
	public void deviceIds() {
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("imei");
		shadowOf(tm).setSubscriberId("imsi");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
		assertEquals("imei", plugin.getIMEI());
		assertEquals("imsi", plugin.getIMSI());
		assertEquals("android-id", plugin.getAndroidId());
	}

	@Test
	public void screenShotIsCopiedScannedAndReported() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "sorairo/corotan");
		// A missing source reports ERROR1 before the target directory is made.
		assertEquals("UnitySendMessage PluginUtility CallBackFinishSaveScreenShot ERROR1\n",
				sent(() -> plugin.saveScreenShot("/no/such/shot.png")));
		assertFalse(dir.exists());
		// A directory cannot be read as a file, so it reports ERROR3 and nothing is sent to the
		// scanner.
		File unreadable = Files.createTempDirectory("shot").toFile();
		assertEquals("UnitySendMessage PluginUtility CallBackFinishSaveScreenShot ERROR3\n",
				sent(() -> plugin.saveScreenShot(unreadable.getPath())));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

		File shot = File.createTempFile("shot", ".png");
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
		Files.write(shot.toPath(), png);
		// A good copy sends nothing yet; SUCCESS waits for the scan to complete.
		assertEquals("", sent(() -> plugin.saveScreenShot(shot.getPath())));
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		// The copy is named sc-, eight digits, an underscore, six digits and .png, and keeps the
		// bytes unchanged.
		assertTrue(saved[0].getName().matches("sc-\\d{8}_\\d{6}\\.png"));
		assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
		assertEquals(Collections.singleton(saved[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
		// Robolectric records the scan without completing it, so the test calls the plug-in's
		// listener itself.
		assertEquals("UnitySendMessage PluginUtility CallBackFinishSaveScreenShot SUCCESS\n",
				sent(() -> plugin.mScanCompletedListener.onScanCompleted(saved[0].getPath(), null)));
	}
}
