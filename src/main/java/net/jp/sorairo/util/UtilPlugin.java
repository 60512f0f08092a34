/*
 * Exposes device utilities to a Unity game through one shared instance: battery level and charge
 * state, vibration, app version, package presence and launch, device identifiers, and copying a
 * screenshot into a public folder. The host calls createInstance with its Activity, then
 * resumeInstance registers a receiver that caches battery level, scale and status from each
 * battery broadcast for the getters to read, and pauseInstance unregisters it. destroyInstance
 * clears both the instance and its Activity. saveScreenShot reports its result to Unity
 * asynchronously through UnitySendMessage.
 */
package net.jp.sorairo.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UtilPlugin {
	private static final String TAG = UtilPlugin.class.getSimpleName();
	/**
	 * Name of the Unity GameObject that receives saveScreenShot results through its
	 * CallBackFinishSaveScreenShot method.
	 */
	private static final String CALLBACK_OBJECT = "PluginUtility";

	// シングルトンインスタンス
	private static UtilPlugin instance = null;
	public static UtilPlugin getInstance() {
		return instance;
	}

	/**
	 * Any previous instance is destroyed first, so only one exists; battery values stay 0 until
	 * resumeInstance registers the receiver.
	 */
	public static void createInstance(Activity _activity) {
		destroyInstance();
		instance = new UtilPlugin(_activity);
	}
	public static void pauseInstance() {
		if (instance != null) {
			instance.onPause();
		}
	}
	public static void resumeInstance() {
		if (instance != null) {
			instance.onResume();
		}
	}
	/**
	 * After this, getInstance returns null until createInstance runs again.
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.onDestroy();
			instance = null;
		}
	}

	//インスタンスメンバ
	private Activity activity = null;
	/**
	 * Created once in the constructor, but it only receives broadcasts between onResume and
	 * onPause.
	 */
	private BroadcastReceiver mBatteryReceiver = null;
	private int mBatteryLevel = 0;	//現在の残量
	private int mBatteryLevelMax = 0;	//MAX値

	/**
	 * Holds one of the BatteryManager BATTERY_STATUS_* values, or 0 before any broadcast arrives.
	 */
	private int mBatteryStatus = 0;

	private UtilPlugin(Activity _activity) {
		activity = _activity;

		//バッテリーイベント処理の登録
		mBatteryReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
					// バッテリー残量の取得
					mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					// A broadcast without the scale extra sets the max to 0, which
					// getCurrentBattery treats as level 0 instead of dividing by zero.
					mBatteryLevelMax = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
					mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				}
			}
		};
	}
	private void onPause() {
		// Expects a matching onResume; unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		activity.unregisterReceiver(mBatteryReceiver);
	}
	private void onResume() {

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Battery changes are sent as a sticky broadcast, so the receiver gets the last known
		// state as soon as it is registered.
		activity.registerReceiver(mBatteryReceiver, ifilter);

	}
	private void onDestroy() {
		// Methods that use activity then throw NullPointerException, while the battery getters
		// still return the cached values.
		activity = null;
	}

	//バッテリー残量を取得
	public int getCurrentBattery() {
		// Multiplying before dividing keeps integer precision. For example, level 45 on a scale of
		// 50 gives 4500 / 50 = 90, where 45 / 50 * 100 would give 0. Before the first battery
		// broadcast the scale is still 0, and the level reads as 0.
		if (mBatteryLevelMax == 0) {
			return 0;
		}
		return (mBatteryLevel * 100) / mBatteryLevelMax;
	}
	public boolean getCurrentBatteryCharged() {
		// Only charging and full count as charged, so discharging, not charging, unknown and the
		// initial 0 all return false.
		switch (mBatteryStatus) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
			case BatteryManager.BATTERY_STATUS_FULL: {
				return true;
			}
			default: {
				return false;
			}
		}
	}
	//バイブレーション
	public void PluginVibration(int ms) {
		Vibrator vib = (Vibrator)activity.getSystemService(Activity.VIBRATOR_SERVICE) ;
		vib.vibrate(ms);
	}
	//バージョンの取得
	public String getVersionName() {
		PackageManager pm = activity.getPackageManager();
		// Stays empty if the package lookup fails.
		String version = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	//ルートチェック
	public boolean isRoot(){
		boolean isroot = false;
		try {
			// The result depends only on whether this one fixed package name is installed.
			activity.getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
			isroot = true;

		}catch (PackageManager.NameNotFoundException e){
			isroot = false;
		}
		return isroot;
	}

	//パッケージのインストールチェック
	public boolean checkInstalled(String pkgPath){
		boolean ret;
		try {
			// The flag only affects the returned info, which is ignored; the result is whether the
			// lookup throws.
			activity.getPackageManager().getApplicationInfo(pkgPath,PackageManager.GET_META_DATA);
			ret = true;

		} catch (PackageManager.NameNotFoundException e){
			ret = false;
		}
		return ret;
	}

	/**
	 * パッケージの起動を行う
	 * @param pkgPath パッケージ名
	 */
	public void launchApp(String pkgPath){
		try{
            // Returns null for a package with no launch intent, and startActivity then throws;
            // every exception is swallowed, so a failed launch does nothing.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage( pkgPath );
            activity.startActivity(intent);
		}catch (Exception e){
		}
        return ;
	}

	/**
	 * MACアドレス取得
	 * @param key eth0
	 * @return MACアドレス
	 */
	public String getMacAddress(String key) {
		String ret = "";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				String name = intf.getName();
				// Matching is exact and case-sensitive, for example key "wlan0".
				if (name == null || key.compareTo(name) != 0) {
					continue;
				}

				// Null for interfaces without a hardware address, which leaves the result empty.
				byte[] mac = intf.getHardwareAddress();
				if (mac != null) {
					// Each byte becomes two lowercase hex digits with no separators, so a six-byte
					// address gives a 12-character string.
					StringBuilder buf = new StringBuilder();
					for (int idx = 0; idx < mac.length; idx++)
						buf.append(String.format("%02x", mac[idx]));

					ret = buf.toString();
				}
			}
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * 端末ID(IMEI)
	 * @return IMEI
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 *契約識別ID(IMSI)
	 * @return IMSI
	 */
	public String getIMSI() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * デバイスID
	 * @return Device ID
	 */
	public String getAndroidId() {
		return Settings.Secure.getString(activity.getContentResolver() , Settings.Secure.ANDROID_ID);
	}

	/**
	 * スクリーンショットを保存する
	 */
	public void saveScreenShot(String filepath) {
		//保存するスクリーンショットのパスの確保
		File orgfile = new File(filepath);
		// Each failure sends its own code: ERROR1 for a missing source, ERROR2 for the folder and
		// ERROR3 for the copy, while SUCCESS comes only from the scan listener.
		if (!orgfile.exists()) {
			Log.d(TAG, "[saveScreenShot]File Is Not Exist Error!!");
			UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, "CallBackFinishSaveScreenShot", "ERROR1");
			return;
		}

		//保存するスクリーンショットのパスの確保
		final File saveDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/sorairo/corotan/");
		Log.d(TAG, "saveDirectory=" + saveDirectory.getAbsolutePath());

		try {
			// When mkdirs fails and the folder still does not exist, the throw sends control into
			// the ERROR2 path.
			if (!saveDirectory.exists() && !saveDirectory.mkdirs()) {
				throw new IOException("cannot create " + saveDirectory);
			}

		} catch (Exception e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, "CallBackFinishSaveScreenShot", "ERROR2");
			return;
		}

		final Date mDate = new Date();
		final SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The name is sc- plus a yyyyMMdd_HHmmss stamp, so two saves in the same second share a
		// file name, and the second save overwrites the first.
		final String saveFilePath = saveDirectory.getAbsolutePath() + "/sc-" + fileNameDate.format(mDate) + ".png";

		//コピーの実行
		try {
			byte[] orgdata;
			try (FileInputStream fis = new FileInputStream(orgfile)) {
				// The buffer is sized from available() and filled by a single read.
				orgdata = new byte[fis.available()];
				fis.read(orgdata);
			}

			File file = new File(saveFilePath);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(orgdata);
				fos.flush();
			}


		}catch(Exception e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, "CallBackFinishSaveScreenShot", "ERROR3");
			return;
		}

		String paths[] = {saveFilePath };
		String mimeTypes[] = {"image/png"};

		// The scan runs asynchronously, so this method returns before Unity is told of success.
		MediaScannerConnection.scanFile(activity.getApplicationContext(), paths, mimeTypes, mScanCompletedListener);

	}
	/**
	 * Logs the path and uri, then sends SUCCESS to the Unity callback object.
	 */
	MediaScannerConnection.OnScanCompletedListener mScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
		@Override
		public void onScanCompleted(String path, Uri uri) {
			Log.d(TAG,"Scanned " + path + ":");
			Log.d(TAG, "-> uri=" + uri);
			UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, "CallBackFinishSaveScreenShot", "SUCCESS");
			return;
		}
	};
}
