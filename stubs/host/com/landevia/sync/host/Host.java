/*
 * Part of the host stand-in for runs under Robolectric: runs the phone's main looper while a
 * run waits for what the app does on its own threads.
 */
package com.landevia.sync.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.SyncSettings;

import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.cfg.QuickFeedBackConfig;
import com.landevia.sync.cfg.SettingConfig;

import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

public class Host {

	/**
	 * Robolectric runs each test in the same class loader: forget the SharedPreferences that the
	 * app's config classes keep from an earlier test's application, as a new process would.
	 */
	public static void freshProcess() {
		ReflectionHelpers.setStaticField(SyncSettings.class, "mSharedPreferences", null);
		ReflectionHelpers.setStaticField(ActivationConfig.class, "preferences", null);
		ReflectionHelpers.setStaticField(SettingConfig.class, "preferences", null);
		ReflectionHelpers.setStaticField(QuickFeedBackConfig.class, "preferences", null);
	}

	/** Runs the main looper until condition holds; false when timeoutMs passed first. */
	public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Connects the app to the watch as binding does; true once the link is up. */
	public static boolean connectWatch() {
		DefaultSyncManager.getDefault().connect(Watch.ADDRESS);
		return idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DefaultSyncManager.getDefault().getState() != DefaultSyncManager.STATE_CONNECTING;
			}
		}, 10000) && DefaultSyncManager.isConnect();
	}
}
