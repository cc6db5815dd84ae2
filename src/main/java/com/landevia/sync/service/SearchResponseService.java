/*
 * Answers a search request by playing a sound at full volume and showing a system-level dialog
 * that keeps the screen on, turns it on and shows over the keyguard. Start requests carry
 * ACTION_RING or ACTION_RING_STOP. Stopping, by request or by the dialog button, silences the
 * sound, dismisses the dialog, sends a SEARCH_DEVICE_SUCCESS command through DefaultSyncManager
 * and stops the service, whose onDestroy releases the Sounder.
 */
package com.landevia.sync.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.SystemCmds;

import com.landevia.sync.R;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.Sounder;

import java.util.ArrayList;

public class SearchResponseService extends Service {
	
	public final static String ACTION_RING = "action_ring";
	public final static String ACTION_RING_STOP = "action_ring_stop";
	
	private Sounder mSounder;
	private Dialog mDialog;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("create service");
		// One player per service instance, shared by repeated ring requests until onDestroy
		// releases it.
		mSounder = new Sounder(this,R.raw.orion);
		mSounder.setVolumeToMax();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// a sticky restart after the process was killed brings a null intent
		String action = intent == null ? null : intent.getAction();
		if (ACTION_RING.equals(action)){
			processRing();
		}else if (ACTION_RING_STOP.equals(action)){
			processRingStop();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (mSounder != null){
			mSounder.release();
		}
		super.onDestroy();
	}
	
	/**
	 * the method to start ringing
	 */
	private void processRing(){
		LogUtil.d("begin ring");
		// A repeated ring request leaves a sound that is already playing as it is, rather than
		// restarting it.
		if (!mSounder.isPlaying()){
			mSounder.playing();
		}
        
        // a second request replaces the dialog still showing, which stopping could not reach
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setTitle(R.string.search_dialog_title);
        builder.setPositiveButton(R.string.search_stop_ring, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	processRingStop();
            }
        });
        mDialog = builder.create();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // A system alert type is needed because the dialog is built on the application context
        // from a service; the added flags keep the screen on and show the dialog over the lock
        // screen.
        mDialog.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        		|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        		|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        		|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        		);
        mDialog.show();
	}
	
	/**
	 * the method to stop ringing
	 * when user stop ringing, should response the phone to let it know
	 */
	private void processRingStop(){
		LogUtil.d("stop ring");
		if (mSounder.isPlaying()){
			mSounder.stop();
		}
		if (mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
		
		// The reply is sent even when nothing was ringing, so a stop request on its own still
		// reports success; the request result is only logged.
		Config config = new Config("SYSTEM");
		ArrayList<Projo> datas = new ArrayList<Projo>();
		Projo projo = new CmdProjo(SystemCmds.SEARCH_DEVICE_SUCCESS);
		datas.add(projo);
		int result = DefaultSyncManager.getDefault().request(config, datas);
		Log.d("search", "========SearchResponseService request result:"+result);
		// Stopping runs onDestroy, which releases the Sounder, so a later ring request creates a
		// new service instance and a new player.
		this.stopSelf();
	}

}
