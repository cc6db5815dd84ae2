/*
 * Static helpers that read phone state through system services: device and subscriber ids from
 * TelephonyManager, connectivity from ConnectivityManager, the app's own package version and
 * external storage state. Each returns a fallback instead of throwing when the system denies or
 * lacks a value: the Android id, an empty string, false or 0.
 */
package com.landevia.sync.activation.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.landevia.sync.util.LogUtil;

/**
 * What the app reads of the phone: SIM, device id, network, its own version, storage.
 */
public class PhoneUtils {
	/**
	 * Mobile country code of China; an IMSI begins with its three-digit MCC.
	 */
	private static final String CHINA_MCC = "460";

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The IMEI; where the system gives none, the device's Android id. */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			id = telephony(context).getDeviceId();
		} catch (SecurityException e) {
			LogUtil.e("no device id: " + e.getMessage());
		}
		// Devices without telephony give null or empty here, so ANDROID_ID is used instead.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/** The SIM's IMSI, "" without a SIM. */
	public static String getSubscriberId(Context context) {
		String imsi = null;
		try {
			imsi = telephony(context).getSubscriberId();
		} catch (SecurityException e) {
			LogUtil.e("no subscriber id: " + e.getMessage());
		}
		// Empty rather than null, so callers such as isForeignSim can call startsWith without a
		// null check.
		return imsi == null ? "" : imsi;
	}

	/** A SIM not issued in China (its IMSI does not start with MCC 460). */
	public static boolean isForeignSim(Context context) {
		// With no SIM the IMSI is empty and does not start with 460, so a missing SIM also counts
		// as foreign.
		return !getSubscriberId(context).startsWith(CHINA_MCC);
	}

	public static boolean isNetworkConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and no active network both mean not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetAvailable(Context context) {
		return isNetworkConnect(context);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Callers turn this null into version 0 or name "".
			return null;
		}
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
