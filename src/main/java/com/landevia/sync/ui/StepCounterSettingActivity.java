/*
 * Shows the saved height and weight and opens SelectHeightActivity or SelectWeightActivity when a
 * row is tapped. onResume rereads both values from SettingConfig each time the screen comes back;
 * mHeight and mWeight remember what was shown last, so any difference means a picker changed
 * something, and then one WriteGeakSettingCmd with both values goes to the SYSTEM module.
 */
package com.landevia.sync.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.WriteGeakSettingCmd;
import cn.solvodor.indroidsync.data.WriteGeakSettingCmd.WriteGeakSettingCmdColumn;

import com.landevia.sync.R;
import com.landevia.sync.cfg.SettingConfig;

import java.util.ArrayList;

/**
 * The step counter's height and weight. Each opens its wheel picker; back here the saved values
 * show, and a changed pair goes to the watch.
 */
public class StepCounterSettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView textHeight;
	private TextView textWeight;
	/**
	 * -1 marks that onResume has not run yet, so the first showing sends nothing.
	 */
	private int mHeight = -1;
	private int mWeight = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_counter_setting);
		textHeight = (TextView) findViewById(R.id.text_height);
		textWeight = (TextView) findViewById(R.id.text_weight);
		findViewById(R.id.panel_select_height).setOnClickListener(this);
		findViewById(R.id.panel_select_weight).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int height = SettingConfig.getHeight(this);
		int weight = SettingConfig.getWeight(this);
		textHeight.setText(height + " " + getString(R.string.cm));
		textWeight.setText(weight + " " + getString(R.string.kg));
		// Sent after a picker changed a value, not when the screen first opens.
		if (mHeight != -1 && (height != mHeight || weight != mWeight)) {
			// Example: 170 cm and 60 kg were shown and the picker saves 175; on return 175 differs
			// from 170, so 175 and 60 are both sent.
			Projo projo = new WriteGeakSettingCmd();
			projo.put(WriteGeakSettingCmdColumn.height, String.valueOf(height));
			projo.put(WriteGeakSettingCmdColumn.weight, String.valueOf(weight));
			ArrayList<Projo> datas = new ArrayList<Projo>();
			datas.add(projo);
			DefaultSyncManager.getDefault().request(new Config("SYSTEM"), datas);
		}
		// Updated after the check, so the next resume compares against what is on screen now.
		mHeight = height;
		mWeight = weight;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.panel_select_height) {
			startActivity(new Intent(this, SelectHeightActivity.class));
		} else {
			startActivity(new Intent(this, SelectWeightActivity.class));
		}
	}
}
