package com.landevia.sync.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galnovik.setting.GeakSettingData;
import com.landevia.sync.R;
import com.landevia.sync.activation.util.StringUtils;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.util.LogUtil;

/**
 * Setup step for height and weight. It passes the setting data on to
 * ActivationSetCompleteActivity.
 */
public class SetHeightWeigetActivity extends Activity implements View.OnClickListener{
	private EditText editHeight;
	private EditText editWeight;
	private GeakSettingData settingData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_height_weight);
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
	private void initView() {
		findViewById(R.id.btn_next).setOnClickListener(this);
		editHeight = (EditText) findViewById(R.id.edit_height);
		editWeight = (EditText) findViewById(R.id.edit_weight);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			handleNext();
			break;

		default:
			break;
		}
	}
	private void handleNext() {
		String height = editHeight.getText().toString();
		String weight = editWeight.getText().toString();
		// An empty field leaves the incoming value in settingData unchanged.
		if (!StringUtils.isEmpty(height)) {
			settingData.height=height;
		}
		if (!StringUtils.isEmpty(weight)) {
			settingData.weight=weight;
		}
		// An empty height is not saved, so a weight typed alone still is. parseInt throws on
		// empty or non-numeric text, and the exception is only logged. Height is parsed first, so
		// a bad height also skips saving weight. The flow continues either way.
		try {
			if (!StringUtils.isEmpty(height)) {
				SettingConfig.saveHeight(this, Integer.parseInt(height));
			}
			SettingConfig.saveWeight(this, Integer.parseInt(weight));
		} catch (Exception e) {
			LogUtil.e("--- ERROR ---"+e.getMessage());
		}
		Intent intent = new Intent(this, ActivationSetCompleteActivity.class);
		intent.putExtra("geak_setting_data", settingData);
		startActivity(intent);
		finish();
	}
}
