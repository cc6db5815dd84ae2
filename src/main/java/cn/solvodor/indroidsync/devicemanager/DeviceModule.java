/*
 * Lazily created singleton module named DEVICE. Its syncTime packs the phone's current epoch
 * milliseconds and default time-zone ID into one DATA record and requests it through
 * DefaultSyncManager under a Config of that same name.
 */
package cn.solvodor.indroidsync.devicemanager;

import cn.solvodor.indroidsync.Column;
import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The watch's device settings: syncTime sets the watch's clock and time zone to the phone's.
 */
public class DeviceModule extends Module {
	public static final String NAME = "DEVICE";
	public static final String KEY_TIME = "time";
	public static final String KEY_TIMEZONE = "timezone";

	private static DeviceModule sInstance;

	private DeviceModule() {
		super(NAME);
	}

	/**
	 * Synchronized so two threads calling it first cannot each build their own instance.
	 */
	public static synchronized DeviceModule getInstance() {
		if (sInstance == null) {
			sInstance = new DeviceModule();
		}
		return sInstance;
	}

	public void syncTime() {
		// The column set is null because DefaultProjo ignores it, so the two keys are plain
		// strings.
		Projo projo = new DefaultProjo<Column>(null, ProjoType.DATA);
		projo.put(KEY_TIME, System.currentTimeMillis());
		projo.put(KEY_TIMEZONE, TimeZone.getDefault().getID());
		ArrayList<Projo> datas = new ArrayList<Projo>();
		datas.add(projo);
		int ret = DefaultSyncManager.getDefault().request(new Config(NAME), datas);
		// The request's return code is only logged; no retry or error path follows.
		klilog.i("syncTime " + projo + " -> " + ret);
	}

	@Override
	protected Transaction createTransaction() {
		return new Transaction();
	}
}
