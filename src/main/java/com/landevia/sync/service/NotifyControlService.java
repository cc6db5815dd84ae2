/*
 * Service that keeps an ongoing "connected" notification in step with the DefaultSyncManager
 * connection state and runs a handler loop that decides whether the link may be released.
 * connectReceiver feeds in state changes, screen-off and remote-unbind events; transitions out of
 * connecting are saved through SettingConfig and followed by a broadcast that triggers the record
 * upload. showNotify starts the loop and cancelNotify stops it. MSG_START tells the peer to keep
 * the link while the app is on top or a call is active, MSG_CHECK re-polls every 15 seconds, and
 * MSG_STOP allows disconnection and then sends MSG_HOLD_CONNECT.
 */
package com.landevia.sync.service;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.cfg.Consts;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.ui.PrimaryActivity;
import com.landevia.sync.util.ExitUtil;
import com.landevia.sync.util.LogUtil;

import java.util.List;

public class NotifyControlService extends Service {
    
    private Context mContext;
	private DefaultSyncManager mDefaultSyncMgr;
	
	/**
	 * Message codes for mHandler; onDestroy removes all four so none is handled after the service
	 * is gone.
	 */
	private static final int MSG_START = 1;
	private static final int MSG_STOP = 2;
	private static final int MSG_HOLD_CONNECT = 3;
	private static final int MSG_CHECK = 4;
	
	/**
	 * Static so setInCallState works without an instance; it lasts for the whole process across
	 * service instances and is read by handleMsgStart and handleMsgCheck.
	 */
	private static boolean inCallState = false;
	
	/**
	 * Decoded once in onCreate, reused by every showNotify build and recycled in onDestroy.
	 */
	private Bitmap mIconBitmap;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("====NotifyControlService create");
		mDefaultSyncMgr = DefaultSyncManager.getDefault();
		// The receiver is registered before init assigns mContext, which its handlers use;
		// broadcasts arrive on the main thread, so none is handled before onCreate has returned.
		registerReceiver();
		init();
		mIconBitmap = BitmapFactory.decodeResource(
		        getResources(), R.drawable.notify_large_icon);
	}
	
	/**
	 * Creates the notification manager, the PendingIntent that opens PrimaryActivity and the
	 * builder up front; the lazy getters below only rebuild one that is still null.
	 */
	private void init() {
        mContext = getApplicationContext();
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, PrimaryActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP brings an
        // existing PrimaryActivity forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // R.string.app_name serves only as the request code; FLAG_UPDATE_CURRENT keeps a single
        // matching pending intent and updates its extras.
        contentIntent = PendingIntent.getActivity(mContext,
                R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(mContext);
    }

    private NotificationCompat.Builder builder;
    private PendingIntent contentIntent;
    private NotificationManager mNotificationManager;
    /**
     * Set by showNotify, so cancelNotify only cancels a notification that was actually posted.
     */
    private boolean notifyState = false;

    private PendingIntent getContentIntent() {
        if (null == contentIntent) {
            Intent intent = new Intent(this, PrimaryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent = PendingIntent.getActivity(mContext,
                    R.string.app_name, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return contentIntent;
    }

    private NotificationManager getNotificationMgr() {
        if (null == mNotificationManager) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    private NotificationCompat.Builder getNotificationbuilder() {
        if (null == builder) {
            builder = new NotificationCompat.Builder(mContext);
        }
        return builder;
    }

	private void registerReceiver() {
	    IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("receiver.action.STATE_CHANGE");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("com.landevia.ACTION_REMOTE_UNBIND");
		// only this app (or the system) may send them: another app's unbind or state change is refused
		registerReceiver(connectReceiver, filter, "com.landevia.sync.permission.SYNC_STATE", null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request resyncs the notification with the current connection state, so it is
		// shown or hidden without waiting for a broadcast.
		if(DefaultSyncManager.isConnect()){
		    showNotify();
		}else{
		    cancelNotify();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// All steps share one try block: a failure in any step is logged and the steps after it
		// are not run, while super.onDestroy still runs.
		try {
		    unregisterReceiver(connectReceiver);
			mHandler.removeMessages(MSG_HOLD_CONNECT);
			mHandler.removeMessages(MSG_START);
			mHandler.removeMessages(MSG_STOP);
			mHandler.removeMessages(MSG_CHECK);
			mIconBitmap.recycle();
		}catch(Exception e) {
			LogUtil.d("---ERROR---"+e.getMessage());
		}
		super.onDestroy();
	}

	private final BroadcastReceiver connectReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// bluetooth adapter state changes are ignored
			} else if ("receiver.action.STATE_CHANGE".equals(action)) {
				handleConnectStateChange(intent);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Screen off: the peer is told the link may be dropped, MSG_START is queued 5 ms
				// later and stopLooper queues MSG_STOP at once, so MSG_STOP is handled first and
				// MSG_START then re-checks whether the app is on top or a call is active.
				mDefaultSyncMgr.setCounldDisconnect(true);
                mDefaultSyncMgr.sendCouldDisconnect(true);
				mHandler.sendEmptyMessageDelayed(MSG_START, 5);
				stopLooper();
			}else if ("com.landevia.ACTION_REMOTE_UNBIND".equals(action)){
				LogUtil.d("===  remove unbind action:"+action);
				unbind();
			}
		}
	};
	
	/**
	 * handle connect state
	 * @param intent
	 */
	private void handleConnectStateChange(Intent intent){
		// getInt returns 0 for a key that is absent from the extras.
		int stateNew=intent.getExtras().getInt("extra_state");
		int stateOld=intent.getExtras().getInt("extra_state_old");
		LogUtil.d("=== stateNew:"+stateNew+", stateOld:"+stateOld);
		
		// record the connect states, so the records can be uploaded later
		if (stateOld==DefaultSyncManager.STATE_CONNECTING&&!SearchWatchActivityTop()){
			// Example: CONNECTING to CONNECTED while the search screen is not on top saves "1" and
			// broadcasts the upload trigger; CONNECTING to DISCONNECTED saves "0"; any other new
			// state saves nothing.
			if (DefaultSyncManager.STATE_CONNECTED == stateNew){// connect success
				SettingConfig.saveConnectRecord(mContext, "1");
				notifyUploadConnectRecord();
			}else if(DefaultSyncManager.STATE_DISCONNECTED==stateNew){// disconnect
				SettingConfig.saveConnectRecord(mContext, "0");
				notifyUploadConnectRecord();
			}
		}else{
			LogUtil.d("===SearchWatchActivity is top");
		}

		// The notification is shown only when both the manager and the broadcast report connected;
		// other states, such as connecting, leave it as it is.
		if(DefaultSyncManager.getDefault().getState()==DefaultSyncManager.STATE_CONNECTED&& stateNew==DefaultSyncManager.STATE_CONNECTED){
	        showNotify();
		}else if(stateNew==DefaultSyncManager.STATE_DISCONNECTED){
			cancelNotify();
		}
	}
	
	/**
	 * Compares the class name of the top activity in the most recent task with a fixed name; while
	 * that activity is on top, connect results are not recorded.
	 */
	private boolean SearchWatchActivityTop(){
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// the list can be empty (no task left, or a platform that lists none)
		if (tasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo cinfo = tasks.get(0);
		String cn = cinfo.topActivity.getClassName();
		return "com.landevia.sync.activation.SearchWatchActivity".equals(cn);
		         
	}
	
	/**
	 * NetStateChangeReceiver handles this action by uploading the saved record, subject to its
	 * time gap.
	 */
	private void notifyUploadConnectRecord(){
		Intent intent = new Intent("com.landevia.SEND_CONNECT_RECORD");
		sendBroadcast(intent);
	}
	
	/**
     * unbind the remote device, called when the remote unbind action is received
     */
    private void unbind() {
        DefaultSyncManager mSyncManager = DefaultSyncManager.getDefault();
        // When not connected nothing happens: the lock address is kept and no dialog appears.
        if (DefaultSyncManager.isConnect()) {// disconnect
            LogUtil.d("===  unbind, disconnect, reset lockAddress");
            mSyncManager.disconnect();
            mSyncManager.setLockedAddress("");// reset lock address
            // clear the bind info
            showCleanBindDialog();
        }
    }
    
    /**
     * tell the user that the bind info will be cleared
     */
    private void showCleanBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        
        builder.setTitle(R.string.tip);
        builder.setCancelable(false);
        builder.setMessage(R.string.clean_bind_info_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog cannot be cancelled, so OK is the only way out: it clears the stored
                // watch serial, sets the send-user-info flag, closes all tracked activities and
                // stops this service.
                ActivationConfig.setWatchSN(getApplicationContext(), null);
                SettingConfig.saveIsSendUserInfo(getApplicationContext(),true);
                ExitUtil.getInstance().popAllActivities();
                stopService(new Intent(mContext, NotifyControlService.class));
            }
        });
        final AlertDialog dialog = builder.create();
        // The dialog is built on the application context inside a service, so it needs a system
        // alert window type to appear, which requires the system-alert-window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
	
	/**
	 * The shared builder is overwritten on each call, ongoing stops the user from swiping it away,
	 * and posting under NOTIFY_ID replaces any earlier notification; every call also restarts the
	 * loop.
	 */
	private void showNotify(){
	    NotificationCompat.Builder builder = getNotificationbuilder();
        builder.setContentText(mContext.getString(R.string.notify_connect));
        builder.setSmallIcon(R.drawable.notify_connect);
        builder.setLargeIcon(mIconBitmap);
        builder.setContentTitle(mContext.getString(R.string.app_label));
        builder.setContentIntent(getContentIntent());
        builder.setOngoing(true);
        Notification notification = builder.build();
        getNotificationMgr().notify(Consts.NOTIFY_ID, notification);
        notifyState = true;
		startLooper();
	}

    private void cancelNotify() {
        try {
            if (notifyState) {
                getNotificationMgr().cancel(Consts.NOTIFY_ID);
            }
            notifyState = false;
        } catch (Exception e) {
            LogUtil.e("--- ERROR ---"+e.getMessage());
        }
        // The loop is stopped even when no notification was shown or cancelling threw.
        stopLooper();
    }
	
	
	
	private void startLooper(){
		LogUtil.d("--- start looper ---");
		mHandler.sendEmptyMessage(MSG_START);
	}
	
	private void stopLooper(){
		LogUtil.d("--- stop looper ---");
		mHandler.sendEmptyMessage(MSG_STOP);
	}
	
	/**
	 * A Handler built without a looper binds to the thread that constructs the service, the main
	 * thread, so all messages run there alongside the receiver callbacks.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:{
				handleMsgStart();
				break;
			}
			case MSG_STOP:{
				handleMsgStop();
				break;
			}
			case MSG_HOLD_CONNECT:{
				mDefaultSyncMgr.holdOnConnTemporary("SYSTEM");
				break;
			}
			case MSG_CHECK:{
				handleMsgCheck();
				break;
			}
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * While connected, the loop goes straight to MSG_STOP if the app is not on top and no call is
	 * active; otherwise the peer is told not to disconnect. In every case a pending MSG_CHECK is
	 * removed before a new one is scheduled 15 s out, so checks never stack.
	 */
	private void handleMsgStart(){
		LogUtil.d("handleMsgStart ---");
		if(DefaultSyncManager.isConnect()){
			if(!isOnTop()&&!inCallState){
				mHandler.sendEmptyMessage(MSG_STOP);
			}else{
				mDefaultSyncMgr.setCounldDisconnect(false);
				mDefaultSyncMgr.sendCouldDisconnect(false);
			}
		}
		
		mHandler.removeMessages(MSG_CHECK);
		mHandler.sendEmptyMessageDelayed(MSG_CHECK, 15000);
	}
	
	/**
	 * Example: the user leaves the app 20 s after MSG_START; the check at 15 s reschedules, and
	 * the one at 30 s sends MSG_STOP, which ends the polling because it removes pending checks.
	 */
	private void handleMsgCheck(){
		LogUtil.d("handleMsgCheck ---");
		if(!isOnTop()&&!inCallState){
			LogUtil.d("##### -- is not on top or incall running task --- can disconnect");
			mHandler.sendEmptyMessage(MSG_STOP);
		}else{
			LogUtil.d("##### -- on top or incall running task --- can not disconnect");
			mHandler.sendEmptyMessageDelayed(MSG_CHECK, 15000);
		}
	}
	
	
	/**
	 * Does nothing when disconnected; when connected it allows disconnection locally and at the
	 * peer, queues MSG_HOLD_CONNECT 5 ms later and drops any pending check.
	 */
	private void handleMsgStop(){
		LogUtil.d("handleMsgStop ---");
		if(DefaultSyncManager.isConnect()){
			mDefaultSyncMgr.setCounldDisconnect(true);
			mDefaultSyncMgr.sendCouldDisconnect(true);
			mHandler.sendEmptyMessageDelayed(MSG_HOLD_CONNECT, 5);
			mHandler.removeMessages(MSG_CHECK);
		}
	}

	/**
	 * whether the top running task's activity belongs to this app
	 * @return true, the top activity is ours; false, otherwise
	 */
	private boolean isOnTop(){
		// Only the most recent task is examined, and it is matched by package name, so any
		// activity of this package counts as on top.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo cinfo = tasks.get(0);
		String cn = cinfo.topActivity.getPackageName();
		String pn="com.landevia.sync";
		return pn.equals(cn);
	}
	
	/**
	 * Lets code outside the service flag an active call; while the flag is true the loop keeps the
	 * connection from being released.
	 */
	public static void setInCallState(boolean state){
	    inCallState = state;
	}

}
