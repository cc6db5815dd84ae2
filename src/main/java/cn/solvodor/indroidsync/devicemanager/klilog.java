package cn.solvodor.indroidsync.devicemanager;

import android.util.Log;

/**
 * log interface
 * 
 */
public class klilog {
	private static final String TAG = "sync-device";

	public static void i(String log) {
		Log.i(TAG, log);
	}

	public static void e(String log) {
		Log.e(TAG, log);
	}
}
