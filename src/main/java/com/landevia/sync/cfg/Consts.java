/*
 * Holds the app's shared constants: intent action names, notification ids, preference keys that
 * SettingConfig reads and writes, network-state codes, error codes and server endpoint URLs. None
 * of it has behavior. Other classes read the fields directly, so changing a value changes every
 * place that uses it. Renaming a PRE_ key leaves values stored under the old name unreachable.
 */
package com.landevia.sync.cfg;

public class Consts {

	public final static String TAG = "Sync";
	public final static String BASE = "/data/data/com.landevia.sync/";
	public final static String LOG_PATH = "/geak_sync.log";
	public final static String ACTION_SEARCH_DEVICE_RESPONSE = "com.landevia.SEARCH_DEVICE_RESPONSE";
	public final static String ACTION_SEND_CONNECT_RECORD = "com.landevia.SEND_CONNECT_RECORD";
	/**
	 * The two ids differ, so the two notifications can be posted, replaced or cancelled
	 * independently of each other.
	 */
	public final static int NOTIFY_ID = 7001;
	public final static int NOTIFY_UPDATE_ID = 7002;
	public final static String URL_CHECK_UPDATE = "http://mm.market.example/Rest/MobileMarketFacade/AppGetDetail?packname=";
	public final static String URL_BIND_SUCCESS = "http://watch.vendor.example/Rest/WatchFacade/MobileBindNew?format=json";
	public final static String URL_BIND_RESULT_MESSAGE = "http://watch.vendor.example/Rest/WatchFacade/addMobileBindLog?format=json";
	public final static String URL_SERVER_CHECK_WOA = "http://ota.login.example/Rest/LoginFacade/WoaSessionValidate?format=json&sessionId=";

	public final static String ACTION_ACTIVATION_CHINA_SIM = "action_activation_china_sim";
	public final static String ACTION_ACTIVATION_FOREIGN_SIM = "action_activation_foreign_sim";

	/**
	 * Network-state codes: NET_NOT_AVAILABLE is 0, and the two connected states are distinct
	 * positive values.
	 */
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;
	public static final int NET_NOT_AVAILABLE = 0;

	public final static String GEEAK_SETTING_DATA = "geak_setting_data";
	public final static String WIFI_CONF_PATH = "/data/misc/wifi/wpa_supplicant.conf";

	public final static String ACTION_SELECT_WEATHER_PROVINCE = "com.landevia.select_weather_province";
	public final static String ACTION_SELECT_WEATHER_CITY = "com.landevia.select_weather_city";
	public final static String ACTION_SELECT_WEATHER_HOT_CITY = "com.landevia.select_weather_hot_city";
	public final static String ACTION_SELECT_AIR_CITY = "com.landevia.select_air_city";
	public final static String ACTION_SELECT_AIR_STATION = "com.landevia.select_air_station";

	/**
	 * Keys into SettingConfig's preference file. A getter whose key is missing falls back to its
	 * own default, so a renamed key silently reads as the default.
	 */
	public final static String PRE_CITY_CODE = "weather_city_code";
	public final static String PRE_AIR_CITY_CODE = "air_city_code";
	public final static String PRE_AIR_STATION_ID = "air_station_id";
	public final static String PRE_LAST_DOWNLOAD_ID = "last_download_id";
	public final static String PRE_IS_SEND_USER_INFO = "is_send_user_info";
	public final static String PRE_IS_NOTIFY_UPDATE_TODAY = "is_notify_update_today";
	public final static String PRE_LAST_NOTIFIED_UPDATE_TIME = "last_notified_update_time";
	public static final String PRE_LAST_UPLOAD_RECORD_TIME = "last_upload_record_time";
	public static final String PRE_CONNECT_RECORD = "connect_record";
	public static final String PRE_HEIGHT = "step_counter_height";
	public static final String PRE_WEIGHT = "step_counter_weight";
	public static final String PRE_PHONE_NUMBER = "phone_number";
	public static final String PRE_SUBSCRIBER_ID = "subscriber_id";
	public static final String PRE_WATCH_SN = "watch_sn";

	/**
	 * Error codes sit in separate thousands, and TIME_OUT is negative, so none of them can collide
	 * with another.
	 */
	public static final int ERROR_CODE_WAO_FAIL = 1000;
	public static final int ERROR_CODE_BIND_FAIL = 2000;
	public static final int ERROR_CODE_CONNECT_RESULT = 3000;
	public static final int TIME_OUT = -99;
	/**
	 * 2 * 60 * 60 * 1000 evaluates to 7,200,000, which is two hours if read as milliseconds, and
	 * it fits easily in an int.
	 */
	public static final int TIME_GAP = 2 * 60 * 60 * 1000;

}
