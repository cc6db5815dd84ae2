/*
 * Reacts to connectivity changes and to the app's own send-connect-record broadcast by uploading
 * the stored connect record, but only while the network is up and more than Consts.TIME_GAP
 * milliseconds have passed since the last upload time read from SettingConfig. The upload runs on
 * a started BindFailThread, so onReceive returns without waiting for it.
 */
package com.landevia.sync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.cfg.Consts;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.util.BindFailThread;
import com.landevia.sync.util.LogUtil;

/**
 * desc : receiver to receive the network state changed action
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
	
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context.getApplicationContext();
		String action = intent.getAction();
		LogUtil.d("---receive action:"+action);
		// Both the broadcast that NotifyControlService sends after saving a connect record and any
		// connectivity change lead to the same throttled upload.
		if ("com.landevia.SEND_CONNECT_RECORD".equals(action)||ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
			uploadConnectRecord();
		}
	}

	private void uploadConnectRecord(){
		if (!PhoneUtils.isNetworkConnect(mContext)){
			LogUtil.d("--- network is not connect, undo send connect record.");
			return;
		}
		
		// The comparison is strict, so a gap exactly equal to TIME_GAP still waits; in that case
		// the else branch only logs the gap and nothing is sent.
		long timeNow = System.currentTimeMillis();
		long timeLast = SettingConfig.getLastUploadRecordTime(mContext);
		
		// upload at most once every 2 hours
		if (timeNow - timeLast >  Consts.TIME_GAP){
			LogUtil.d("---upload connect record");
			new BindFailThread(mContext,Consts.ERROR_CODE_CONNECT_RESULT,
					SettingConfig.getConnextRecord(mContext)).start();
		}else{
			LogUtil.d("--- Time gap is less than 2 hours:"+(timeNow - timeLast));
		}
	}
}
