/*
 * Shows one checkbox per sync feature and keeps each feature's on/off flag in a shared preferences
 * file, where a flag that was never set counts as on. Other code reads and writes the same flags
 * through the static helpers: isSync checks one key, getNonSyncArray and getSyncMap list the
 * flags, and applySyncMap writes new values. A checkbox change, or a value applySyncMap actually
 * changes, is passed to DefaultSyncManager.featureStateChange. A checkbox change is also sent to
 * the connected device as a feature-config command.
 */
package cn.solvodor.indroidsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import cn.solvodor.indroidsync.data.FeatureConfigCmd;
import cn.solvodor.indroidsync.data.Projo;

import com.landevia.sync.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyncSettings extends PreferenceActivity {

    /**
     * Each key is used both as its checkbox's preference key and as the feature name passed to
     * DefaultSyncManager.
     */
    public static final String MMS_KEY = "SMS2";
    public static final String CONTACT_KEY = "CONTACT";
    public static final String CALLLOG_KEY = "calllog";
    public static final String CALENDAR_KEY = "calendar";
    public static final String WEATHER_KEY = "weather";
    public static final String TIME_KEY = "time";
    public static final String BATTERY_KEY = "battery";
    private static final String TAG = "SyncSettings";

    /**
     * Set on the first getSharedPref call and then reused, so contexts passed in later calls are
     * not used to open the file again.
     */
    static SharedPreferences mSharedPreferences;
    /**
     * The screens' own preference storage (the app package's default file), where the checkboxes
     * and the mode list save.
     */
    static final String FILE_NAME = "com.landevia.sync_preferences";

    /**
     * Pairs a feature key with the string resource used as its checkbox title.
     */
    static class Entry {
        final String key;
        final int title;

        Entry(String key, int title) {
            this.key = key;
            this.title = title;
        }
    }

    /**
     * The order here is the order of the checkboxes on screen and of the keys returned by
     * getNonSyncArray.
     */
    static final Entry[] ENTRIES = {
            new Entry(MMS_KEY, R.string.sync_mms),
            new Entry(CONTACT_KEY, R.string.sync_contact),
            new Entry(CALLLOG_KEY, R.string.sync_calllog),
            new Entry(CALENDAR_KEY, R.string.sync_calendar),
            new Entry(WEATHER_KEY, R.string.sync_weather),
            new Entry(TIME_KEY, R.string.sync_time),
            new Entry(BATTERY_KEY, R.string.sync_battery),
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sync_settings);
        PreferenceScreen prefSet = getPreferenceScreen();
        // Clears whatever the XML resource added, so the screen holds only the checkboxes built
        // from ENTRIES below.
        prefSet.removeAll();

        for (Entry entry : ENTRIES) {
            CheckBoxPreference pref = new CheckBoxPreference(this);
            // The default of true matches the true fallback used by every getBoolean call in this
            // class, so an unset flag reads as on everywhere.
            pref.setDefaultValue(true);
            pref.setKey(entry.key);
            pref.setTitle(entry.title);
            // mListener is a field initializer, so it already exists by the time onPostCreate
            // runs.
            pref.setOnPreferenceChangeListener(mListener);
            prefSet.addPreference(pref);
        }
    }

    static SharedPreferences getSharedPref(Context context) {
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
        return mSharedPreferences;
    }

    /**
     * A key not found in ENTRIES (the match is case-sensitive) is only logged and reported as
     * synced. For example, "SMS2" with nothing stored gives true, and "sms2" also gives true.
     */
    public static boolean isSync(Context context, String key) {
        boolean ret = true;
        boolean isKeyOk = false;

        for (Entry entry : ENTRIES) {
            if (entry.key.equals(key)) {
                isKeyOk = true;
                break;
            }
        }

        if (isKeyOk) {
            ret = getSharedPref(context).getBoolean(key, true);
        } else {
            Log.e(TAG, "the key " + key + " is not suppert!! ");
        }
        return ret;
    }

    /**
     * Returns the keys whose flag is stored as false, in ENTRIES order, or an empty array when
     * every flag is on or unset.
     */
    public static String[] getNonSyncArray(Context context) {
        ArrayList<String> array = new ArrayList<String>();
        SharedPreferences sp = getSharedPref(context);
        for (Entry entry : ENTRIES) {
            if (!sp.getBoolean(entry.key, true))
                array.add(entry.key);
        }
        return array.toArray(new String[0]);
    }

    /**
     * Has one entry for every key in ENTRIES, with unset flags reported as true.
     */
    public static Map<String, Boolean> getSyncMap(Context context) {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        SharedPreferences sp = getSharedPref(context);
        for (Entry entry : ENTRIES) {
            map.put(entry.key, sp.getBoolean(entry.key, true));
        }
        return map;
    }

    /**
     * Map values must be non-null, because they are unboxed. Keys are not checked against ENTRIES.
     * Example: stored CONTACT=true with SMS2 unset, and a map of {CONTACT:false, SMS2:true},
     * writes CONTACT=false and calls featureStateChange("CONTACT", false). SMS2 already reads as
     * true, so it is skipped.
     */
    public static void applySyncMap(Context context, Map<String, Boolean> map) {
        SharedPreferences sp = getSharedPref(context);
        DefaultSyncManager manager = DefaultSyncManager.getDefault();
        SharedPreferences.Editor editor = sp.edit();
        boolean orig;
        for (String key : map.keySet()) {
            boolean value = map.get(key);
            orig = sp.getBoolean(key, true);
            if (orig != value) {
                editor.putBoolean(key, value);
                // The manager is notified inside the loop, before the single commit below writes
                // the new values.
                manager.featureStateChange(key, value);
            }
        }
        editor.commit();
    }

    @Override
    protected void onStop() {
        for (Entry entry : ENTRIES) {
            Log.i(TAG, entry.key + "  sync = "
                    + getSharedPref(this).getBoolean(entry.key, true));
        }
        super.onStop();
    }

    /**
     * Returning true lets the checkbox store the new value. The local manager is told about every
     * change, but the device only hears about it while a connection exists.
     */
    private Preference.OnPreferenceChangeListener mListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference,
                Object newValue) {
            Log.i("dfdun", preference.getTitle() + " is changed; " + newValue);
            if (preference instanceof CheckBoxPreference) {
                String key = preference.getKey();
                boolean isSync = (Boolean) newValue;
                DefaultSyncManager manager = DefaultSyncManager.getDefault();
                manager.featureStateChange(key, isSync);
                if (DefaultSyncManager.isConnect()) {
                    Config config = new Config("SYSTEM");
                    Map<String, Boolean> map = new HashMap<String, Boolean>();
                    // Only the one changed feature goes into the command's map.
                    map.put(key, isSync);

                    Projo data = new FeatureConfigCmd();
                    data.put(FeatureConfigCmd.FeatureConfigColumn.feature_map, map);
                    ArrayList<Projo> datas = new ArrayList<Projo>();
                    datas.add(data);
                    manager.request(config, datas);
                }
            }
            return true;
        }
    };
}
