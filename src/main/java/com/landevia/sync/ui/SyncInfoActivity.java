/*
 * Lets the user choose which items to sync and shows each item's result. The indices SMS, CONTACT,
 * TIME and WIFI tie together the checkbox array, the state array, the sync_items names and
 * FINISH_ACTIONS, so all four must keep the same order. Tapping sync stores the switches in
 * SettingConfig, marks each chosen row as syncing and starts each chosen sync. A receiver
 * registered for the screen's lifetime matches each finish broadcast to its index and shows
 * success or failure.
 */
package com.landevia.sync.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.Utils;
import cn.solvodor.indroidsync.WifiConfigFile;

import com.landevia.sync.R;
import com.landevia.sync.cfg.Consts;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * The sync items (SMS, contacts, time, Wi-Fi passwords), each with its switch and the state of its
 * last sync. "Sync" saves the switches and syncs the chosen items; each item's finish broadcast
 * ("state" 1 ok, 0 failed) sets its state.
 */
public class SyncInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final int SMS = 0;
	private static final int CONTACT = 1;
	private static final int TIME = 2;
	private static final int WIFI = 3;
	/**
	 * Entry i must be the finish action of item i; onReceive uses the position to choose the state
	 * row.
	 */
	private static final String[] FINISH_ACTIONS = { Utils.ACTION_SMS_SYNC_FINISHED,
			Utils.ACTION_CONTACT_SYNC_FINISHED, Utils.ACTION_TIME_SYNC_FINISHED,
			WifiConfigFile.ACTION_WIFI_SYNC_FINISHED };

	/**
	 * Sized 4 for the four indices; R.array.sync_items needs at least four entries or the naming
	 * loop in onCreate throws.
	 */
	private CheckBox[] mChecks = new CheckBox[4];
	private TextView[] mStates = new TextView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_info);
		mChecks[SMS] = (CheckBox) findViewById(R.id.check_sync_sms);
		mChecks[CONTACT] = (CheckBox) findViewById(R.id.check_sync_contact);
		mChecks[TIME] = (CheckBox) findViewById(R.id.check_sync_time);
		mChecks[WIFI] = (CheckBox) findViewById(R.id.check_sync_wifi_pwd);
		mStates[SMS] = (TextView) findViewById(R.id.text_sms_state);
		mStates[CONTACT] = (TextView) findViewById(R.id.text_contact_state);
		mStates[TIME] = (TextView) findViewById(R.id.text_time_state);
		mStates[WIFI] = (TextView) findViewById(R.id.text_wifi_state);
		String[] names = getResources().getStringArray(R.array.sync_items);
		for (int i = 0; i < mChecks.length; i++) {
			mChecks[i].setText(names[i]);
		}
		mChecks[SMS].setChecked(SettingConfig.getSyncSms(this));
		mChecks[CONTACT].setChecked(SettingConfig.getSyncContact(this));
		mChecks[TIME].setChecked(SettingConfig.getSyncTime(this));
		mChecks[WIFI].setChecked(SettingConfig.getSyncWifi(this));
		findViewById(R.id.btn_sync).setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		for (String action : FINISH_ACTIONS) {
			filter.addAction(action);
		}
		// Registered in onCreate and unregistered in onDestroy, so finishes that arrive while the
		// screen is in the background still update the rows.
		registerReceiver(mFinishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The switches are saved on every tap of the only registered button, even when no item is
		// checked.
		SettingConfig.saveSyncSms(this, mChecks[SMS].isChecked());
		SettingConfig.saveSyncContact(this, mChecks[CONTACT].isChecked());
		SettingConfig.saveSyncTime(this, mChecks[TIME].isChecked());
		SettingConfig.saveSyncWifi(this, mChecks[WIFI].isChecked());
		for (int i = 0; i < mChecks.length; i++) {
			if (mChecks[i].isChecked()) {
				// Unchecked rows are cleared, so an earlier result does not stay beside an item
				// that is not being synced now.
				mStates[i].setText(R.string.synchro);
			} else {
				mStates[i].setText("");
			}
		}
		if (mChecks[SMS].isChecked()) {
			Utils.syncSms(this);
		}
		if (mChecks[CONTACT].isChecked()) {
			Utils.syncContact(this);
		}
		if (mChecks[TIME].isChecked()) {
			Utils.syncTime(this);
		}
		if (mChecks[WIFI].isChecked()) {
			syncWifi();
		}
	}

	/**
	 * Sends the phone's Wi-Fi configuration to the watch's WIFI_CONF_FILE module; its
	 * onSendComplete broadcasts the finish.
	 */
	private void syncWifi() {
		// A missing or unreadable file makes FileInputStream throw, which lands in the catch
		// below.
		File file = new File(Consts.WIFI_CONF_PATH);
		try {
			DefaultSyncManager.getDefault().sendFile(WifiConfigFile.WIFI_CONF_FILE, file.getName(),
					(int) file.length(), new FileInputStream(file));
		} catch (Exception e) {
			LogUtil.e("--- ERROR ---" + e.getMessage());
			// The failure shows at once, replacing the syncing text set in onClick.
			mStates[WIFI].setText(R.string.sync_failed);
			ToastUtil.showShortToast(this, R.string.wifi_pwd_sync_fail_tip);
		}
	}

	private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (int i = 0; i < FINISH_ACTIONS.length; i++) {
				if (FINISH_ACTIONS[i].equals(intent.getAction())) {
					// A missing "state" extra reads as 0 and shows failure; only 1 counts as
					// success.
					mStates[i].setText(intent.getIntExtra("state", 0) == 1 ? R.string.sync_status
							: R.string.sync_failed);
				}
			}
		}
	};
}
