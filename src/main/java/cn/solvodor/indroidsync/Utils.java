/*
 * Static helpers that start syncs through DefaultSyncManager modules and report outcomes as
 * broadcasts. They also push a settings record to the connected device. Time, SMS and contact
 * syncs look up a module by name. When the module is missing, they broadcast the matching
 * "finished" action with a "state" extra of 0. writeGeakSetting does nothing while disconnected.
 * Otherwise it sends one settings command, then a separate birthday command when the remote sync
 * version is above 2.
 */
package cn.solvodor.indroidsync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.WriteBirthdayCmd;
import cn.solvodor.indroidsync.data.WriteGeakSettingCmd;
import cn.solvodor.indroidsync.devicemanager.DeviceModule;

import com.galnovik.setting.GeakSettingData;
import com.landevia.sync.util.LogUtil;

import java.util.ArrayList;

public class Utils {
    public static final String EXTRA_STATE = "extra_state";
    public static final String ACTION_TIME_SYNC_FINISHED = "com.landevia.ACTION_TIME_SYNC_FINISHED";
    public static final String ACTION_SMS_SYNC_FINISHED = "com.landevia.ACTION_SMS_SYNC_FINISHED";
    public static final String ACTION_CONTACT_SYNC_FINISHED = "com.landevia.ACTION_CONTACT_SYNC_FINISHED";
    public static final String RECEIVER_ACTION_BIND_STATE_CHANGE = "receiver.action.BIND_STATE_CHANGE";

    /**
     * Returns the shorter side of the default display.
     */
    public static int getRealWindowWidth(Activity activity) {
        // Example: a 1920x1080 display returns 1080 in either orientation.
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        if (w > h)
            return h;
        else
            return w;
    }

    /**
     * Receivers get "state" 1 only after DeviceModule.syncTime has been called. A missing module,
     * or a module of another type, gives 0.
     */
    public static void syncTime(Context context) {
        Module module = DefaultSyncManager.getDefault().getModule(
                "DEVICE");
        if (module != null) {
            if (module instanceof DeviceModule) {
                ((DeviceModule) module).syncTime();
                Intent intent = new Intent(ACTION_TIME_SYNC_FINISHED);
                intent.putExtra("state", 1);
                context.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(ACTION_TIME_SYNC_FINISHED);
                intent.putExtra("state", 0);
                context.sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent(ACTION_TIME_SYNC_FINISHED);
            intent.putExtra("state", 0);
            context.sendBroadcast(intent);
        }
    }

    public static void syncSms(Context context) {
        Module ModuleSMS = DefaultSyncManager.getDefault().getModule(
                "SMS2");
        // When the module exists, no broadcast is sent here; only the missing-module case reports
        // 0.
        if (ModuleSMS != null) {
            ModuleSMS.syncData();
        } else {
            Intent intent = new Intent(ACTION_SMS_SYNC_FINISHED);
            intent.putExtra("state", 0);
            context.sendBroadcast(intent);
        }

    }

    public static void syncContact(Context context) {
        Module ModuleContact = DefaultSyncManager.getDefault().getModule(
                "CONTACT");
        // As with SMS, no broadcast is sent here when the module exists; only the missing-module
        // case reports 0.
        if (ModuleContact != null) {
            ModuleContact.syncData();
        } else {
            Intent intent = new Intent(ACTION_CONTACT_SYNC_FINISHED);
            intent.putExtra("state", 0);
            context.sendBroadcast(intent);
        }

    }

    /**
     * setting geak config, just push data to watch now
     */
    public static void writeGeakSetting(GeakSettingData data) {
        if (DefaultSyncManager.isConnect()) {
            Config config = new Config("SYSTEM");
            ArrayList<Projo> datas = new ArrayList<Projo>();
            Projo projo = new WriteGeakSettingCmd();
            // Each field is added only when non-null, so fields left null are left out of the
            // command.
            if (data.nickName != null) {
                projo.put(WriteGeakSettingCmd.WriteGeakSettingCmdColumn.nickName, data.nickName);
            }

            if (data.sex != null) {
                projo.put(WriteGeakSettingCmd.WriteGeakSettingCmdColumn.sex, data.sex);
            }

            if (data.age != null) {
                projo.put(WriteGeakSettingCmd.WriteGeakSettingCmdColumn.age, data.age);
            }

            if (data.height != null) {
                projo.put(WriteGeakSettingCmd.WriteGeakSettingCmdColumn.height, data.height);
            }

            if (data.weight != null) {
                projo.put(WriteGeakSettingCmd.WriteGeakSettingCmdColumn.weight, data.weight);
            }

            if (data.weatherCityCode != null) {
                projo.put(WriteGeakSettingCmd.WriteGeakSettingCmdColumn.weatherCityCode, data.weatherCityCode);
            }

            if (data.airCityCode != null) {
                projo.put(WriteGeakSettingCmd.WriteGeakSettingCmdColumn.airCityCode, data.airCityCode);
            }

            if (data.airStation != null) {
                projo.put(WriteGeakSettingCmd.WriteGeakSettingCmdColumn.airStation, data.airStation);
            }
            datas.add(projo);
            DefaultSyncManager.getDefault().request(config, datas);
            // The birthday command is a separate request sent only to devices whose sync version
            // is above 2. For example, version 2 gets only the settings command, and version 3
            // gets both.
            int syncVer = DefaultSyncManager.getDefault().getRemoteSyncVersion();
            LogUtil.d("=== writeGeakSetting -- version control, version:" + syncVer);
            if (syncVer > 2) {
                // A new list is built so the list already passed to the first request is left as
                // it was.
                datas = new ArrayList<Projo>();
                projo = new WriteBirthdayCmd();
                projo.put(WriteBirthdayCmd.WriteBirthdayCmdColumn.birthday, Long.valueOf(data.birthday));
                LogUtil.d("===> sync birthday:" + data.birthday);
                datas.add(projo);
                DefaultSyncManager.getDefault().request(config, datas);
            }
        }
    }
}
