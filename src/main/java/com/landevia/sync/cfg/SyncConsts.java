/*
 * Preference keys for the per-category sync switches that SettingConfig stores. Their shared
 * "landevia.sync." prefix keeps them from clashing with the Consts keys in the same preference
 * file.
 */
package com.landevia.sync.cfg;

public class SyncConsts {

	public final static String SYNC_SMS = "landevia.sync.sms";
	public final static String SYNC_CONTACT = "landevia.sync.contact";
	public final static String SYNC_CALLLOG = "landevia.sync.calllog";
	public final static String SYNC_TIME = "landevia.sync.time";
	public final static String SYNC_WEATHER = "landevia.sync.weather";
	public final static String SYNC_CALENDAR = "landevia.sync.calendar";
	public final static String SYNC_AIR_POLLUTION = "landevia.sync.air_pollution";
	public final static String SYNC_WIFI_PWD = "landevia.sync.wifi_pwd";
	
}
