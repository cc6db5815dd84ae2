/*
 * Walks a SYSTEM batch in order and runs each command by its code; entries that are not CmdProjos
 * are logged and skipped. Bond, unbind and pedometer commands go to Enviroment, link state to
 * DefaultSyncManager, feature and mode settings to the settings classes, and the search-device
 * commands become broadcasts. mContext is set by DefaultSyncManager before onStart runs.
 */
package cn.solvodor.indroidsync;

import android.content.Intent;
import android.util.Log;

import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.FeatureConfigCmd;
import cn.solvodor.indroidsync.data.ModeSendCmd;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.SystemCmds;

import java.util.ArrayList;
import java.util.Map;

/**
 * Dispatches the peer's SYSTEM commands by code (SystemCmds).
 */
public class SystemTransaction extends Transaction {
	private static final String TAG = "SystemTransaction";
	public static final String ACTION_REMOTE_UNBIND = "com.landevia.ACTION_REMOTE_UNBIND";
	public static final String ACTION_SEARCH_DEVICE_REQUEST = "com.landevia.ACTION_SEARCH_DEVICE_REQUEST";
	public static final String ACTION_SEARCH_DEVICE_RESPONSE = "com.landevia.ACTION_SEARCH_DEVICE_RESPONSE";
	public static final String ACTION_SEARCH_DEVICE_STOP_RING = "com.landevia.ACTION_SEARCH_DEVICE_STOP_RING";
	public static final String ACTION_SEARCH_DEVICE_SUCCESS = "com.landevia.ACTION_SEARCH_DEVICE_SUCCESS";

	@SuppressWarnings("unchecked")
	@Override
	public void onStart(ArrayList<Projo> datas) {
		// A batch without data carries no commands and is ignored.
		if (datas == null) {
			return;
		}
		DefaultSyncManager manager = DefaultSyncManager.getDefault();
		Enviroment env = Enviroment.getDefault();
		for (Projo p : datas) {
			if (!(p instanceof CmdProjo)) {
				Log.w(TAG, "not a command: " + p);
				continue;
			}
			byte code = ((CmdProjo) p).getCode();
			Log.d(TAG, "SYSTEM command " + code);
			switch (code) {
			case SystemCmds.FEATURE_CONFIG:
				SyncSettings.applySyncMap(mContext, (Map<String, Boolean>) p
						.get(FeatureConfigCmd.FeatureConfigColumn.feature_map));
				break;
			case SystemCmds.MODE_SEND:
				int mode = (Integer) p.get(ModeSendCmd.ModeSendColumn.mode);
				// The mode is applied to settings before the manager is notified of it.
				Settings.applyMode(mode, mContext);
				manager.notifyModeChanged(mode);
				break;
			case SystemCmds.ADDRESS_REQUEST:
				env.processBondRequest(manager.getChannelManager(),
						(String) p.get(SystemCmds.COL_ADDRESS),
						(String) p.get(SystemCmds.COL_PHONENUM));
				break;
			case SystemCmds.ADDRESS_RESPONSE:
				// Enviroment always receives true here; the manager then decides by COL_PASS,
				// where a missing or non-true value counts as a refusal and drops the link.
				env.processBondResponse(true, p);
				manager.onBondResponse(Boolean.TRUE.equals(p.get(SystemCmds.COL_PASS)));
				break;
			case SystemCmds.REMOTE_UNBIND:
				// The environment handles the unbind before the broadcast goes out.
				env.processUnbind();
				mContext.sendBroadcast(new Intent(ACTION_REMOTE_UNBIND));
				break;
			case SystemCmds.SET_DISCONNECT:
				manager.setRemoteCouldDisconnect(Boolean.TRUE.equals(p
						.get(SystemCmds.COL_DISCONNECT)));
				break;
			case SystemCmds.PEDOMETER_DATA_TRANSFER:
				env.processPedometerData(p);
				break;
			case SystemCmds.SEARCH_DEVICE_REQUEST:
				// Each search-device command becomes a broadcast with its own action and no
				// extras.
				mContext.sendBroadcast(new Intent(ACTION_SEARCH_DEVICE_REQUEST));
				break;
			case SystemCmds.SEARCH_DEVICE_RESPONSE:
				mContext.sendBroadcast(new Intent(ACTION_SEARCH_DEVICE_RESPONSE));
				break;
			case SystemCmds.SEARCH_DEVICE_STOP_RING:
				mContext.sendBroadcast(new Intent(ACTION_SEARCH_DEVICE_STOP_RING));
				break;
			case SystemCmds.SEARCH_DEVICE_SUCCESS:
				mContext.sendBroadcast(new Intent(ACTION_SEARCH_DEVICE_SUCCESS));
				break;
			default:
				Log.w(TAG, "unhandled SYSTEM command " + code);
				break;
			}
		}
	}
}
