/*
 * Stores the setting data that arrives in the intent through Utils.writeGeakSetting as soon as the
 * screen is created. It then waits for the use-now button, which opens PrimaryActivity and closes
 * this screen.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.solvodor.indroidsync.Utils;

import com.galnovik.setting.GeakSettingData;
import com.landevia.sync.R;
import com.landevia.sync.ui.PrimaryActivity;
import com.landevia.sync.util.LogUtil;

public class ActivationSetCompleteActivity extends Activity {

	private GeakSettingData settingData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_activation_set_ok);
		
		writeSettingData();
		
		initView();
	}

	private void writeSettingData() {
		Intent intent = getIntent();                                                     
		if (intent != null) {
			// When the extra is absent, getSerializableExtra returns null. A fresh default object
			// is built only when the intent itself is null.
			settingData = (GeakSettingData) intent.getSerializableExtra("geak_setting_data");
			
			LogUtil.d("=====>>"+settingData);
		} else {
			settingData = new GeakSettingData();
			
			LogUtil.d("=====> setting data is null");
		}
		
		// This skips the write when the "geak_setting_data" extra was missing.
		if(settingData != null)
		{
			Utils.writeGeakSetting(settingData);
		}
	}

	private void initView() {
		findViewById(R.id.btn_use_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				startActivity(new Intent(ActivationSetCompleteActivity.this, PrimaryActivity.class));
				
				// Finishing keeps Back from PrimaryActivity from landing on this completion
				// screen.
				finish();
			}
		});
	}
}
