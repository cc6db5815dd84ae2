/*
 * Stores the activation phone number, subscriber id and watch serial number as strings in the
 * app's default SharedPreferences, through static getters and setters. All methods share one
 * lazily cached SharedPreferences instance. Each setter writes a single key and commits it at
 * once. For a missing key, the phone number and subscriber id getters return null, while the watch
 * serial getter returns an empty string.
 */
package com.landevia.sync.activation.cfg;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ActivationConfig {

    /**
     * Filled on the first getPreference call and reused afterwards, so the Context passed to later
     * calls is not used to look up the preferences.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getPreference(Context context) {
        if (preferences == null) {
            // The application context is used so that the cached static reference does not keep
            // the caller's Activity or Service context alive.
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return preferences;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreference(context).edit();
    }

    /**
     * 激活手机号储存SharedPreference关键节点
     */
    private static final String KEY_PHONE_NUMBER = "phone_number";

    /**
     * @return 手机激活成功的使用的手机号
     */
    public static String getPhoneNumber(Context context) {
        return getPreference(context).getString(KEY_PHONE_NUMBER, null);
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_PHONE_NUMBER, phoneNumber);
        // commit writes synchronously on the calling thread; its boolean result is not checked
        // here.
        editor.commit();
    }

    /**
     * subscriberId储存SharedPreference关键节点
     */
    private static final String KEY_SUBSCRIBER_ID = "subscriber_id";

    /**
     * @return 保存的subscriberId
     */
    public static String getSubscriberId(Context context) {
        return getPreference(context).getString(KEY_SUBSCRIBER_ID, null);
    }

    public static void setSubscriberId(Context context, String number) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_SUBSCRIBER_ID, number);
        editor.commit();
    }

    private static final String KEY_WATCH_SN = "watch_sn";

    /**
     * @return 保存的手表SN
     */
    public static String getWatchSN(Context context) {
        // Unlike the other two getters, an absent key yields "" rather than null.
        return getPreference(context).getString(KEY_WATCH_SN, "");
    }

    public static void setWatchSN(Context context, String sn) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_WATCH_SN, sn);
        editor.commit();
    }
}
