/*
 * Shows the sync preference screen and relays mode changes. A change to the mode preference is
 * parsed to an int and posted to a Handler, which sends a mode command to the remote side when a
 * connection exists and always notifies DefaultSyncManager. The static helpers read and write the
 * mode as a string in SyncSettings' shared preferences. onResume enables the clear-settings entry
 * only while a locked address exists.
 */
package cn.solvodor.indroidsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import cn.solvodor.indroidsync.data.ModeSendCmd;
import cn.solvodor.indroidsync.data.Projo;

import com.landevia.sync.R;

import java.util.ArrayList;

public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private static final String CLEAR_SETTINGS_KEY = "clear_settings";
    private static final String MODE_SETTINGS_KEY = "mode_settings";

    private Handler mHandler;

    private ClearSettingsDialogPreference mClearSettings;

    private static final int NOTIFY_MODE_CHANGED_MSG = 1;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.setting);

        mClearSettings = (ClearSettingsDialogPreference) findPreference(CLEAR_SETTINGS_KEY);
        findPreference(MODE_SETTINGS_KEY).setOnPreferenceChangeListener(this);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case NOTIFY_MODE_CHANGED_MSG:
                    int mode = msg.arg1;
                    DefaultSyncManager dsm = DefaultSyncManager.getDefault();
                    if (DefaultSyncManager.isConnect()) {
                        sendModeCmd(mode);
                    }
                    dsm.notifyModeChanged(mode);
                    break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        DefaultSyncManager dsm = DefaultSyncManager.getDefault();
        mClearSettings.setEnabled(dsm.hasLockedAddress());
    }

    static int getCurrentMode(Context context) {
        SharedPreferences sp = SyncSettings.getSharedPref(context);
        // The mode is stored as a string, and both a missing value and an unparseable one yield 0;
        // the unparseable case is also logged.
        String mode = sp.getString(MODE_SETTINGS_KEY, String.valueOf(0));
        int moden = 0;
        try {
            moden = Integer.valueOf(mode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return moden;
    }

    static void applyMode(int mode, Context context) {
        SharedPreferences sp = SyncSettings.getSharedPref(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MODE_SETTINGS_KEY, String.valueOf(mode));
        // commit writes synchronously, so a getCurrentMode call made right after sees the new
        // mode.
        editor.commit();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value must be a numeric string, or parseInt throws. Returning true lets the
        // preference keep the new value.
        mHandler.obtainMessage(NOTIFY_MODE_CHANGED_MSG, Integer.parseInt((String) newValue), 0)
                .sendToTarget();
        return true;
    }

    private void sendModeCmd(int mode) {
        // Wraps a single ModeSendCmd carrying the mode in a request under the SYSTEM config.
        Config pConfig = new Config("SYSTEM");
        ArrayList<Projo> list = new ArrayList<Projo>();
        Projo p = new ModeSendCmd();
        p.put(ModeSendCmd.ModeSendColumn.mode, Integer.valueOf(mode));
        list.add(p);
        DefaultSyncManager dsm = DefaultSyncManager.getDefault();
        dsm.request(pConfig, list);
    }
}
