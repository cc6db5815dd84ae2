/*
 * Lets the user choose whether SMS, contacts and time are synced to the watch. It saves the three
 * choices with SettingConfig and passes the GeakSettingData on to SetSyncCompleteActivity, which
 * reads those choices back through SettingConfig. Skipping goes straight to PrimaryActivity
 * without saving the choices or forwarding the data.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.galnovik.setting.GeakSettingData;
import com.landevia.sync.R;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.ui.PrimaryActivity;
import com.landevia.sync.util.LogUtil;

public class SetSyncItemActivity extends Activity implements View.OnClickListener{
	private CheckBox checkSyncSms;
	private CheckBox checkSyncContact;
	private CheckBox checkSyncTime;
	/**
	 * Carried over from the previous step and forwarded unchanged; this screen does not modify it.
	 */
	private GeakSettingData settingData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sync_item);
		Intent intent = getIntent();
		if (intent!=null) {
			settingData = (GeakSettingData) intent.getSerializableExtra("geak_setting_data");
			LogUtil.d("=====>>"+settingData.toString());
		}else {
			settingData=new GeakSettingData();
			LogUtil.d("=====> setting data is null");
		}
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initView() {
		checkSyncSms = (CheckBox) findViewById(R.id.check_sync_sms);
		checkSyncContact = (CheckBox) findViewById(R.id.check_sync_contact);
		checkSyncTime = (CheckBox) findViewById(R.id.check_sync_time);
		findViewById(R.id.btn_sync).setOnClickListener(this);
		findViewById(R.id.btn_skip).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip:
			handleSkip();
			break;
		case R.id.btn_sync:
			handleSyncSetting();
			break;
		default:
			break;
		}
	}
	private void handleSyncSetting() {
		boolean syncSms = checkSyncSms.isChecked();
		boolean  syncContact= checkSyncContact.isChecked();
		boolean syncTime = checkSyncTime.isChecked();
		// All three flags are written on every press, unchecked ones as false, so earlier choices
		// are replaced.
		SettingConfig.saveSyncSms(this, syncSms);
		SettingConfig.saveSyncContact(this, syncContact);
		SettingConfig.saveSyncTime(this, syncTime);
		Intent intent = new Intent(this, SetSyncCompleteActivity.class);
		intent.putExtra("geak_setting_data", settingData);
		startActivity(intent);
		finish();
	}
	private void handleSkip() {
		// finish() drops this screen from the back stack, so Back from PrimaryActivity does not
		// return here.
		startActivity(new Intent(this, PrimaryActivity.class));
		finish();
	}
}
