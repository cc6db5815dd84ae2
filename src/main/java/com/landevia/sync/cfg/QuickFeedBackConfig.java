/*
 * Stores four editable canned SMS reply texts in a private preference file, and each one falls
 * back to a string resource until the user saves one. All getters and savers go through one lazily
 * created SharedPreferences held in a static field. Each save opens its own editor and commits a
 * single key.
 */
package com.landevia.sync.cfg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.landevia.sync.R;

public class QuickFeedBackConfig {

	/**
	 * Filled from the application context of the first caller. Later calls ignore whichever
	 * context they pass, and the static field keeps no Activity alive.
	 */
	private static SharedPreferences preferences;
	private static final String PREF_NAME = "quick_feedback_message";

	public final static String KEY_RESPONSE_PREF_1 = "canned_response_pref_1";
	public final static String KEY_RESPONSE_PREF_2 = "canned_response_pref_2";
	public final static String KEY_RESPONSE_PREF_3 = "canned_response_pref_3";
	public final static String KEY_RESPONSE_PREF_4 = "canned_response_pref_4";
	public final static int SYNC_SMS_CODE = 30;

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
	 * The resource default is looked up on every call, even when a saved value exists, because
	 * Java evaluates the argument before getString runs.
	 */
	public static String getResponse1(Context context) {
		return getPreference(context)
				.getString(
						KEY_RESPONSE_PREF_1,
						context.getResources().getString(
								R.string.respond_via_sms_canned_response_1));
	}

	/**
	 * commit writes synchronously before returning. Passing null removes the key, so the next
	 * getResponse1 returns the resource text again; the same holds for the other three savers.
	 */
	public static void saveResponse1(Context context, String message) {
		Editor editor = getEditor(context);
		editor.putString(KEY_RESPONSE_PREF_1, message);
		editor.commit();
	}

	public static String getResponse2(Context context) {
		return getPreference(context)
				.getString(
						KEY_RESPONSE_PREF_2,
						context.getResources().getString(
								R.string.respond_via_sms_canned_response_2));
	}

	public static void saveResponse2(Context context, String message) {
		Editor editor = getEditor(context);
		editor.putString(KEY_RESPONSE_PREF_2, message);
		editor.commit();
	}

	public static String getResponse3(Context context) {
		return getPreference(context)
				.getString(
						KEY_RESPONSE_PREF_3,
						context.getResources().getString(
								R.string.respond_via_sms_canned_response_3));
	}

	public static void saveResponse3(Context context, String message) {
		Editor editor = getEditor(context);
		editor.putString(KEY_RESPONSE_PREF_3, message);
		editor.commit();
	}

	public static String getResponse4(Context context) {
		return getPreference(context)
				.getString(
						KEY_RESPONSE_PREF_4,
						context.getResources().getString(
								R.string.respond_via_sms_canned_response_4));
	}

	public static void saveResponse4(Context context, String message) {
		Editor editor = getEditor(context);
		editor.putString(KEY_RESPONSE_PREF_4, message);
		editor.commit();
	}
}
