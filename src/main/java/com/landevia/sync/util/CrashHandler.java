/*
 * Sets up one shared handler for uncaught exceptions in the whole process. getInstance returns
 * that instance. init makes it the thread default and keeps the handler that was there before.
 * Each crash is written to logcat and then passed on to that earlier handler, so the usual crash
 * handling still runs.
 */
package com.landevia.sync.util;

import android.content.Context;
import android.util.Log;

import com.landevia.sync.cfg.Cfg;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs an uncaught exception (to the log file when Cfg.logUncaughtException), then hands it to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler sInstance;
	private Thread.UncaughtExceptionHandler mDefault;

	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		// This check stops a second init from storing this instance as mDefault, which would make
		// uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefault = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e("Sync", "uncaught in " + thread.getName() + "\n" + trace);
		if (Cfg.logUncaughtException) {
			LogUtil.log(trace.toString());
		}
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}
