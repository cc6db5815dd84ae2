/*
 * Part of the host stand-in for runs under Robolectric: the phone around the app. Its SIM and
 * device id, its network, Bluetooth with the watch in reach, and the app server stand-in
 * listening on loopback.
 */
package com.landevia.sync.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.landevia.sync.activation.ActivationCheckActivity;

import java.util.Collections;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowTelephonyManager;

public class Phone {
	public static final String DEVICE_ID = "860000012345678";
	public static final String IMSI = "460001234567890";
	public static final String LINE_NUMBER = "+8613812345678";
	public static final String FOREIGN_IMSI = "310260123456789";
	public static final String FOREIGN_LINE_NUMBER = "+12025550100";

	/** The SIM in the phone. */
	public enum Sim {
		/** Chinese (MCC 460) with its line number. */
		CHINA,
		/** Chinese, but the SIM gives no line number. */
		CHINA_NO_NUMBER,
		/** Issued abroad (MCC 310). */
		FOREIGN,
		NONE
	}

	/** A Chinese SIM with its line number, network on, Bluetooth on with the watch, the server up. */
	public static void setUp(Application app) {
		setUp(app, Sim.CHINA, true);
	}

	public static void setUp(Application app, Sim sim, boolean network) {
		Host.freshProcess();
		ShadowTelephonyManager telephony = shadowOf(
				(TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setReadPhoneStatePermission(true);
		telephony.setDeviceId(DEVICE_ID);
		telephony.setImei(DEVICE_ID);
		boolean china = sim == Sim.CHINA || sim == Sim.CHINA_NO_NUMBER;
		if (sim == Sim.NONE) {
			telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
			telephony.setSubscriberId(null);
			telephony.setLine1Number(null);
			telephony.setSimCountryIso("");
			telephony.setSimOperator("");
		} else {
			telephony.setSimState(TelephonyManager.SIM_STATE_READY);
			telephony.setSubscriberId(china ? IMSI : FOREIGN_IMSI);
			telephony.setLine1Number(sim == Sim.CHINA ? LINE_NUMBER
					: sim == Sim.FOREIGN ? FOREIGN_LINE_NUMBER : null);
			telephony.setSimCountryIso(china ? "cn" : "us");
			telephony.setSimOperator(china ? "46000" : "310260");
		}

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(!network ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// The system's own providers and services that Robolectric lacks.
		SmsProvider.install();
		ContactsProvider.install();
		MediaProvider.install();
		RomSettingsProvider.install();
		Radio.install();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
		// The app's own task is in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, ActivationCheckActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));

		Watch.install(app);
		AppServer.start();
	}
}
