/*
 * Final activation step: connects to the watch through DefaultSyncManager, writes the collected
 * GeakSettingData, runs the syncs chosen earlier and then shows the completion panel. Every step
 * runs as a message on mHandler, and mBluetoothReceiver turns connection, verification and
 * Bluetooth broadcasts into those messages. onCreate registers the receiver before posting the
 * first connection check, so a state change caused by connect() is not missed. Success, connection
 * failure and Bluetooth off all end on the same completion panel, whose button opens
 * PrimaryActivity.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.SyncItem;
import cn.solvodor.indroidsync.Utils;

import com.galnovik.setting.GeakSettingData;
import com.landevia.sync.R;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.ui.PrimaryActivity;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.ToastUtil;

import java.util.ArrayList;

public class SetSyncCompleteActivity extends Activity implements View.OnClickListener {

	private DefaultSyncManager mSyncManager;

	private View panelSyncStatus;
	private View panelSyncComplete;
	private TextView textStatus;
	private GeakSettingData settingData;
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, the
	 * main thread, and can touch views directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_check_connnect:
				checkConnect();
				break;
			case msg_sync_begin:
				handleSyncInfo();
				break;
			case msg_sync_success:
				handleSyncOK(msg_sync_success);
				break;
			case msg_connect_fail:
				handleConnectFail();
				break;
			case msg_bluetooth_off:
				bluetoothOff();
				break;
			default:
				break;
			}
		};
	};
	private static final int msg_check_connnect = 0;
	private static final int msg_sync_begin = 1;
	private static final int msg_sync_success = 2;
	private static final int msg_connect_fail = 3;
	private static final int msg_bluetooth_off = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sync_complete);
		mSyncManager = DefaultSyncManager.getDefault();
		Intent intent = getIntent();
		if (intent != null) {
			settingData = (GeakSettingData) intent
					.getSerializableExtra("geak_setting_data");
			LogUtil.d("=====>>" + settingData.toString());
		} else {
			settingData = new GeakSettingData();
			LogUtil.d("=====> setting data is null");
		}
		registerReceiver();
		init();
		mHandler.sendEmptyMessage(msg_check_connnect);
	}

	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d("******mBluetoothReceiver receive: " + action);
			if ("receiver.action.STATE_CHANGE".equals(action)) {
				int state = intent.getExtras().getInt("extra_state");
				LogUtil.d("============extra_state==>" + state);
				// Sync starts only when the manager's own state and the broadcast extra are both
				// STATE_ON; a STATE_OFF extra counts as a failed connection, and other values are
				// ignored.
				if (DefaultSyncManager.getDefault().getState() == BluetoothAdapter.STATE_ON
						&& state == BluetoothAdapter.STATE_ON) {
					mHandler.sendEmptyMessage(msg_sync_begin);
				} else if (state == BluetoothAdapter.STATE_OFF) {
					mHandler.sendEmptyMessage(msg_connect_fail);
				}
			} else if ("receiver.action.ACTION_VERIFY_RESULT".equals(action)) {
				// A missing "res" extra defaults to false and so counts as a failed verification.
				boolean res = intent.getBooleanExtra("res", false);
				if (!res) {
					mHandler.sendEmptyMessage(msg_connect_fail);
				}

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int bluetoothState = intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE,
								BluetoothAdapter.ERROR);
				// Any value other than STATE_ON reports Bluetooth as off, including the turning
				// states and the ERROR default.
				if (bluetoothState != BluetoothAdapter.STATE_ON) {
					mHandler.sendEmptyMessage(msg_bluetooth_off);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBluetoothReceiver);
		// Removing pending messages keeps the delayed success message from touching views after
		// the activity is gone.
		mHandler.removeMessages(msg_check_connnect);
		mHandler.removeMessages(msg_sync_begin);
		mHandler.removeMessages(msg_sync_success);
		mHandler.removeMessages(msg_connect_fail);
		mHandler.removeMessages(msg_bluetooth_off);
		super.onDestroy();
	}

	private void init() {
		textStatus = (TextView) findViewById(R.id.text_status);
		textStatus.setText("正在同步……");
		panelSyncStatus = findViewById(R.id.panel_sync_status);
		panelSyncComplete = findViewById(R.id.panel_sync_complete);
		findViewById(R.id.btn_use_now).setOnClickListener(this);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("receiver.action.STATE_CHANGE");
		filter.addAction("receiver.action.ACTION_VERIFY_RESULT");
		registerReceiver(mBluetoothReceiver, filter);
	}

	private void handleSyncOK(int flag) {
		panelSyncStatus.setVisibility(View.GONE);
		panelSyncComplete.setVisibility(View.VISIBLE);
	}

	private void checkConnect() {
		String address = mSyncManager.getLockedAddress();
		LogUtil.d("### lockedAddress-->" + address);
		// When already connected the sync starts at once; otherwise connect() is called, and the
		// receiver posts the next message when a state broadcast arrives.
		if (DefaultSyncManager.isConnect()) {
			mHandler.sendEmptyMessage(msg_sync_begin);
		} else {
			LogUtil.d("==== connect watch");
			mSyncManager.connect();
			textStatus.setText(R.string.bluetooth_connecting);
		}
	}

	private void handleSyncInfo() {
		LogUtil.d("==== write geak setting data-->" + settingData.toString());
		textStatus.setText("正在同步……");
		
		// The settings are written to the watch before any data sync starts.
		Utils.writeGeakSetting(settingData);
		
		ArrayList<SyncItem> syncList = new ArrayList<SyncItem>();
		SyncItem item;
		// These flags are the ones SetSyncItemActivity saves, and only checked items are added.
		if (SettingConfig.getSyncSms(this)) {
			item = new SyncItem("landevia.sync.sms");
			syncList.add(item);
		}
		if (SettingConfig.getSyncContact(this)) {
			item = new SyncItem("landevia.sync.contact");
			syncList.add(item);
		}
		if (SettingConfig.getSyncTime(this)) {
			item = new SyncItem("landevia.sync.time");
			syncList.add(item);
		}
		for (SyncItem syncItem : syncList) {
			if ("landevia.sync.sms".equals(syncItem.name)) {
				Utils.syncSms(this);
			} else if ("landevia.sync.contact".equals(syncItem.name)) {
				Utils.syncContact(this);
			} else {
				Utils.syncTime(this);
			}
		}
		// Success is shown after a fixed 3 * 1000 = 3000 ms delay, not on any completion signal
		// from the Utils calls.
		mHandler.sendEmptyMessageDelayed(msg_sync_success, 3*1000);
	}

	private void handleConnectFail() {
		panelSyncStatus.setVisibility(View.GONE);
		panelSyncComplete.setVisibility(View.VISIBLE);
	}

	/**
	 * bluetooth is off, can not to connect.
	 */
	private void bluetoothOff() {
		ToastUtil.showShortToast(this, "蓝牙不可用");
		panelSyncStatus.setVisibility(View.GONE);
		panelSyncComplete.setVisibility(View.VISIBLE);
	}

	/**
	 * begin to use watch immediately.
	 */
	@Override
	public void onClick(View v) {
		// Only btn_use_now is given this listener, so no view id check is needed.
		startActivity(new Intent(this, PrimaryActivity.class));
		finish();
	}
}
