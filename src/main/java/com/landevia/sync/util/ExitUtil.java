/*
 * Tracks open activities in one shared list. Screens add and remove themselves with pushActivity
 * and popActivity, and popAllActivities finishes each one still listed. All three lock on the
 * single instance.
 */
package com.landevia.sync.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the app's open screens so popAllActivities can close them all.
 */
public class ExitUtil {
	private static ExitUtil sInstance;
	private final ArrayList<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized ExitUtil getInstance() {
		if (sInstance == null) {
			sInstance = new ExitUtil();
		}
		return sInstance;
	}

	public synchronized void pushActivity(Activity activity) {
		mActivities.add(activity);
	}

	public synchronized void popActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public synchronized void popAllActivities() {
		// The loop runs over a copy, so a popActivity reached on this thread during a finish
		// cannot disturb it.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}
}
