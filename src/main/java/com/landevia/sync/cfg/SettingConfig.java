/*
 * Persists the app's settings in one private preference file. It covers the per-category sync
 * toggles keyed by SyncConsts, plus weather and air-monitor locations, height and weight,
 * timestamps, the last download id and an accumulated connection record, all keyed by Consts.
 * Every accessor goes through getPreference, which creates and caches the SharedPreferences on
 * first use. Every save opens a fresh editor and commits one key synchronously. Getters never fail
 * on a missing key; each returns its own default instead.
 */
package com.landevia.sync.cfg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SettingConfig {
	
	/**
	 * Static cache filled from the application context of the first caller; contexts passed on
	 * later calls are ignored.
	 */
	private static SharedPreferences preferences;
	private static final String PREF_NAME = "com.landevia.sync_preference";
	
	public static SharedPreferences getPreference(Context context) {
		if (preferences == null) {
			preferences = context.getApplicationContext().getSharedPreferences(
					PREF_NAME, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	private static Editor getEditor(Context context) {
		return getPreference(context).edit();
	}
	
	/**
	 * Reads false until something is saved, so a fresh install counts as not yet notified today.
	 */
	public static boolean getIsNotifyUpdateToday(Context context) {
		return getPreference(context).getBoolean(Consts.PRE_IS_NOTIFY_UPDATE_TODAY, false);
	}
	
	public static void saveIsNotifyUpdateToday(Context context, boolean isNotifyUpdateToday) {
		Editor editor = getEditor(context);
		editor.putBoolean(Consts.PRE_IS_NOTIFY_UPDATE_TODAY, isNotifyUpdateToday);
		editor.commit();
	}
	
	/**
	 * A result of 0 marks that no time has been saved, and a caller cannot tell that apart from a
	 * saved 0.
	 */
	public static long getLastNotifiedUpdateTime(Context context) {
		return getPreference(context).getLong(Consts.PRE_LAST_NOTIFIED_UPDATE_TIME, 0);
	}
	
	public static void saveLastNotifiedUpdateTime(Context context, long lastNotifiedUpdateTime) {
		Editor editor = getEditor(context);
		editor.putLong(Consts.PRE_LAST_NOTIFIED_UPDATE_TIME, lastNotifiedUpdateTime);
		editor.commit();
	}
	
	/**
	 * All eight sync toggles default to false, so every category stays off until it is switched on
	 * and saved.
	 */
	public static boolean getSyncSms(Context context) {
		return getPreference(context).getBoolean(SyncConsts.SYNC_SMS, false);
	}

	public static void saveSyncSms(Context context, boolean isSyncSms) {
		Editor editor = getEditor(context);
		editor.putBoolean(SyncConsts.SYNC_SMS, isSyncSms);
		editor.commit();
	}

	public static boolean getSyncContact(Context context) {
		return getPreference(context).getBoolean(SyncConsts.SYNC_CONTACT, false);
	}

	public static void saveSyncContact(Context context, boolean isSyncContact) {
		Editor editor = getEditor(context);
		editor.putBoolean(SyncConsts.SYNC_CONTACT, isSyncContact);
		editor.commit();
	}

	public static boolean getSyncCallLog(Context context) {
		return getPreference(context).getBoolean(SyncConsts.SYNC_CALLLOG, false);
	}

	public static void saveSyncCallLog(Context context, boolean isSyncCallLog) {
		Editor editor = getEditor(context);
		editor.putBoolean(SyncConsts.SYNC_CALLLOG, isSyncCallLog);
		editor.commit();
	}

	public static boolean getSyncTime(Context context) {
		return getPreference(context).getBoolean(SyncConsts.SYNC_TIME, false);
	}

	public static void saveSyncTime(Context context, boolean isSyncTime) {
		Editor editor = getEditor(context);
		editor.putBoolean(SyncConsts.SYNC_TIME, isSyncTime);
		editor.commit();
	}

	public static boolean getSyncWeather(Context context) {
		return getPreference(context).getBoolean(SyncConsts.SYNC_WEATHER, false);
	}

	public static void saveSyncWeather(Context context, boolean isSyncWeather) {
		Editor editor = getEditor(context);
		editor.putBoolean(SyncConsts.SYNC_WEATHER, isSyncWeather);
		editor.commit();
	}

	public static boolean getSyncCalendar(Context context) {
		return getPreference(context).getBoolean(SyncConsts.SYNC_CALENDAR, false);
	}

	public static void saveSyncCalendar(Context context, boolean isSyncCalendar) {
		Editor editor = getEditor(context);
		editor.putBoolean(SyncConsts.SYNC_CALENDAR, isSyncCalendar);
		editor.commit();
	}

	public static boolean getSyncPollution(Context context) {
		return getPreference(context).getBoolean(SyncConsts.SYNC_AIR_POLLUTION, false);
	}

	public static void saveSyncPollution(Context context,
			boolean isSyncPollution) {
		Editor editor = getEditor(context);
		editor.putBoolean(SyncConsts.SYNC_AIR_POLLUTION, isSyncPollution);
		editor.commit();
	}
	
	public static boolean getSyncWifi(Context context) {
		return getPreference(context).getBoolean(SyncConsts.SYNC_WIFI_PWD, false);
	}

	public static void saveSyncWifi(Context context, boolean isSyncWifi) {
		Editor editor = getEditor(context);
		editor.putBoolean(SyncConsts.SYNC_WIFI_PWD, isSyncWifi);
		editor.commit();
	}
	
	/**
	 * The weather city and the air-monitor city use separate keys, so changing one leaves the
	 * other as it was; unset, each returns its fixed default code.
	 */
	public static String getCityCode(Context context) {
		return getPreference(context).getString(Consts.PRE_CITY_CODE, "58367");
	}

	public static void saveCityCode(Context context, String city_code) {
		Editor editor = getEditor(context);
		editor.putString(Consts.PRE_CITY_CODE, city_code);
		editor.commit();
	}
	
	public static String getMonitorCityCode(Context context) {
		return getPreference(context).getString(Consts.PRE_AIR_CITY_CODE, "58367");
	}

	public static void saveMonitorCityCode(Context context, String city_code) {
		Editor editor = getEditor(context);
		editor.putString(Consts.PRE_AIR_CITY_CODE, city_code);
		editor.commit();
	}
	
	public static String getMonitorId(Context context) {
		return getPreference(context).getString(Consts.PRE_AIR_STATION_ID, "1149A");
	}

	public static void saveMonitorId(Context context, String monitor_id) {
		Editor editor = getEditor(context);
		editor.putString(Consts.PRE_AIR_STATION_ID, monitor_id);
		editor.commit();
	}
	
	/**
	 * Height and weight return 170 and 60 until values are saved.
	 */
	public static int getHeight(Context context) {
		return getPreference(context).getInt(Consts.PRE_HEIGHT, 170);
	}

	public static void saveHeight(Context context, int height) {
		Editor editor = getEditor(context);
		editor.putInt(Consts.PRE_HEIGHT, height);
		editor.commit();
	}
	
	public static int getWeight(Context context) {
		return getPreference(context).getInt(Consts.PRE_WEIGHT, 60);
	}

	public static void saveWeight(Context context, int weight) {
		Editor editor = getEditor(context);
		editor.putInt(Consts.PRE_WEIGHT, weight);
		editor.commit();
	}
	
	/**
	 * Returns -1 when no download id has been saved.
	 */
	public static long getLastDownloadId(Context context) {
		return getPreference(context).getLong(Consts.PRE_LAST_DOWNLOAD_ID, -1);
	}

	public static void saveLastDownloadId(Context context, long down_id) {
		Editor editor = getEditor(context);
		editor.putLong(Consts.PRE_LAST_DOWNLOAD_ID, down_id);
		editor.commit();
	}
	
	/**
	 * Unlike the sync toggles, this defaults to true, so before any save it reads as already sent.
	 */
	public static boolean getIsSendUserInfo(Context context) {
		return getPreference(context).getBoolean(Consts.PRE_IS_SEND_USER_INFO, true);
	}

	public static void saveIsSendUserInfo(Context context, boolean isSent) {
		Editor editor = getEditor(context);
		editor.putBoolean(Consts.PRE_IS_SEND_USER_INFO, isSent);
		editor.commit();
	}
	
	/**
	 * Returns the whole concatenated record, or an empty string when nothing has been appended
	 * since the last reset.
	 */
	public static String getConnextRecord(Context context) {
		return getPreference(context).getString(Consts.PRE_CONNECT_RECORD, "");
	}

	/**
	 * Appends rather than replaces: with "A" stored, saving "B" stores "AB". No separator is
	 * added, so the caller must put any delimiter inside record. resetConnectRecord is the only
	 * way here to clear it.
	 */
	public static void saveConnectRecord(Context context, String record) {
		Editor editor = getEditor(context);
		editor.putString(Consts.PRE_CONNECT_RECORD, getConnextRecord(context) + record);
		editor.commit();
	}
	
	/**
	 * Writes an empty string rather than removing the key, and getConnextRecord reads that the
	 * same as an absent key.
	 */
	public static void resetConnectRecord(Context context) {
		Editor editor = getEditor(context);
		editor.putString(Consts.PRE_CONNECT_RECORD, "");
		editor.commit();
	}
	
	/**
	 * Reads 0 until the first upload time is saved.
	 */
	public static long getLastUploadRecordTime(Context context) {
		return getPreference(context).getLong(Consts.PRE_LAST_UPLOAD_RECORD_TIME, 0);
	}

	public static void saveLastUploadRecordTime(Context context, long time) {
		Editor editor = getEditor(context);
		editor.putLong(Consts.PRE_LAST_UPLOAD_RECORD_TIME, time);
		editor.commit();
	}
}
