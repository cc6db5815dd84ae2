/*
 * Starts the sync application: on process start it installs the crash handler, initialises the
 * environment and the DefaultSyncManager, enables the main activity component, and registers a
 * fixed set of sync modules with the manager. Further modules are named in the modules XML
 * resource and constructed by reflection with this app as their Context. Statistics and storage
 * info live in static fields behind instance accessors. createEnviroment supplies a
 * PhoneEnviroment for the environment callback this class implements.
 */
package com.landevia.sync;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;

import cn.solvodor.indroidsync.ClockBgFile;
import cn.solvodor.indroidsync.DcimFile;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.Enviroment;
import cn.solvodor.indroidsync.ImageFile;
import cn.solvodor.indroidsync.PhoneEnviroment;
import cn.solvodor.indroidsync.SystemModule;
import cn.solvodor.indroidsync.WifiConfigFile;
import cn.solvodor.indroidsync.calendar.CalendarModule;
import cn.solvodor.indroidsync.camera.CameraModule;
import cn.solvodor.indroidsync.contactsms.contacts.ContactModule;
import cn.solvodor.indroidsync.contactsms.manager.ManagerModule;
import cn.solvodor.indroidsync.contactsms.sms2.SmsModule2;
import cn.solvodor.indroidsync.devicemanager.DeviceModule;
import cn.solvodor.indroidsync.email.EmailModule;
import cn.solvodor.indroidsync.phone.PhoneModule;
import cn.solvodor.indroidsync.photo.StatisticsInfo;
import cn.solvodor.indroidsync.photo.StorageInfo;
import cn.solvodor.indroidsync.updater.UpdaterModule;

import com.landevia.kit.KitModule;
import com.landevia.sync.util.CrashHandler;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParserException;

public class SyncApp extends Application implements Enviroment.EnviromentCallback {
	/**
	 * Static, so a set call through any reference replaces the one shared value.
	 */
	private static StatisticsInfo statisticsInfo;
	private static StorageInfo storageInfo;

	public StatisticsInfo getStatisticsInfo() {
		return statisticsInfo;
	}

	public void setStatisticsInfo(StatisticsInfo mStatisticsInfo) {
		statisticsInfo = mStatisticsInfo;
	}

	public StorageInfo getStorageInfo() {
		return storageInfo;
	}

	public void setStorageInfo(StorageInfo mStorageInfo) {
		storageInfo = mStorageInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("Sync", "Sync App created.");

		// Set up before anything else so that the later initialisation steps already run with it
		// in place.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// This app is also the EnviromentCallback, whose createEnviroment below returns a
		// PhoneEnviroment.
		Enviroment.init(this);
		DefaultSyncManager manager = DefaultSyncManager.init(this);

		// Runs at every start; enableComponent writes the setting only when the component is not
		// already enabled.
		enableComponent(this, "cn.solvodor.indroidsync.MainActivity");

		SystemModule systemModule = new SystemModule();
		// A false result is only left unlogged; startup continues with the next module either way.
		if (manager.registModule(systemModule)) {
			Log.i("Sync", "SystemModule is registed.");
		}

		KitModule kitModule = new KitModule();
		if (manager.registModule(kitModule)) {
			Log.i("Sync", "SdkModule is registed.");
		}

		ClockBgFile clockBgFile = new ClockBgFile();
		if (manager.registModule(clockBgFile)) {
			Log.i("Sync", "clockBgModule is registed.");
		}
		DcimFile dcimFile = new DcimFile();
		if (manager.registModule(dcimFile)) {
			Log.i("Sync", "dcimFile is registed.");
		}

		WifiConfigFile wifiFile = new WifiConfigFile();
		if (manager.registModule(wifiFile)) {
			Log.i("Sync", "wifiFile is registed.");
		}

		ImageFile imageFile = new ImageFile();
		if (manager.registModule(imageFile)) {
			Log.i("Sync", "imageFile is registed.");
		}

		ManagerModule mm = new ManagerModule();
		if (manager.registModule(mm)) {
			Log.i("Sync", "ManagerModule is registed.");
		}

		SmsModule2 sm2 = new SmsModule2();
		if (manager.registModule(sm2)) {
			Log.i("Sync", "Sms2Module registed");
		}

		UpdaterModule um = new UpdaterModule();
		if (manager.registModule(um)) {
			Log.i("Sync", "UpdaterModule is registed.");
		}
		PhoneModule pm = new PhoneModule();
		if (manager.registModule(pm)) {
			Log.i("Sync", "PhoneModule  registed");
		}
		CameraModule cm = new CameraModule();
		if (manager.registModule(cm)) {
			Log.i("Sync", "CameraModule  registed");
		}
		ContactModule contactM = new ContactModule();
		if (manager.registModule(contactM)) {
			Log.i("Sync", "ContactModule  registed");
		}
		// Obtained through getInstance rather than constructed, so the manager gets that shared
		// instance.
		DeviceModule dm = DeviceModule.getInstance();
		if (manager.registModule(dm)) {
			Log.i("Sync", "DeviceModule  registed");
		}

		EmailModule em = new EmailModule();
		if (manager.registModule(em)) {
			Log.i("Sync", "EmailModule registed");
		}

		// Registered only on API level 14 or later; older devices run without the calendar module.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			CalendarModule calm = new CalendarModule();
			if (manager.registModule(calm)) {
				Log.i("Sync", "CalendarModule registed");
			}
		}

		// Extra modules are listed in res/xml/modules and created by reflection
		XmlResourceParser xrp = getResources().getXml(R.xml.modules);
		try {
			// Only START_TAG events named module do work; END_TAG events are just logged.
			int event = xrp.getEventType();
			String tag = null;
			while (event != XmlResourceParser.END_DOCUMENT) {	
				Log.d("mn", "------ eventType-" + event);
				switch (event) {
				case XmlResourceParser.START_TAG:
					tag = xrp.getName();

					if (tag.equals("module")) {
						// The first attribute is used as the class name whatever it is called, so
						// <module class="com.example.Foo"/> leads to
						// registModule("com.example.Foo"); a null or empty value is skipped.
						String className = xrp.getAttributeValue(0);
						if (className != null && !className.isEmpty()) {
							registModule(className);
						}
					}
					break;
				case XmlResourceParser.END_TAG:
					tag = xrp.getName();
					Log.d("mn", "------ END_TAG -" + tag);
					if (tag.equals("module")) {
						
					}
					break;
				default:
					break;
				}
				event = xrp.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error or an IOException ends the walk; modules built from earlier entries
			// remain and later entries are not read.
			e.printStackTrace();
		} catch (IOException ie) {

		} finally {
			xrp.close();
		}
	}
	/**
	 * Loads the class and calls its public constructor that takes a Context, passing this app; the
	 * new object is not kept here. Each reflective failure is caught and printed, so one bad entry
	 * does not stop the next one.
	 */
	private void registModule(String className) {	
		try {
			Log.d("mn", "Register module ########## - " + className);
			Class<?> c = Class.forName(className);
			Constructor<?> cd = c.getConstructor(Context.class);
			cd.newInstance(this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	private void disableComponent(Context context, String klass) {
		ComponentName name = new ComponentName(context, klass);
		PackageManager packageManager = context.getPackageManager();
		int enable_state = packageManager.getComponentEnabledSetting(name);
		if (enable_state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			packageManager.setComponentEnabledSetting(name,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Writes the enabled state only when the current setting differs, and DONT_KILL_APP keeps the
	 * running process alive through the change; disableComponent does the same for the disabled
	 * state.
	 */
	private void enableComponent(Context context, String klass) {
		ComponentName name = new ComponentName(context, klass);
		PackageManager packageManager = context.getPackageManager();
		int enable_state = packageManager.getComponentEnabledSetting(name);
		if (enable_state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			packageManager.setComponentEnabledSetting(name,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Each call returns a new PhoneEnviroment bound to this app.
	 */
	@Override
	public Enviroment createEnviroment() {
		return new PhoneEnviroment(this);
	}

}
