/*
 * Lets the user set the stored height with three cyclic digit wheels: hundreds from 0 to 3, then
 * tens and ones from 0 to 9. The saved height is split into digits to preset the wheels, and the
 * OK button joins the three picks into one number, saves it through SettingConfig and closes the
 * screen.
 */
package com.landevia.sync.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.landevia.sync.R;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.weiget.TitleBarView;
import com.landevia.sync.weiget.wheel.NumericWheelAdapter;
import com.landevia.sync.weiget.wheel.WheelView;

public class SelectHeightActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBarView titleBarView;
	private WheelView wheel1;
	private WheelView wheel2;
	private WheelView wheel3;
	private int h2;
	private int h1;
	private int h3;
	private Context mContext;

	/**
	 * The tens and ones wheels share one 0–9 adapter; the 0–3 hundreds wheel caps a saved height
	 * at 399.
	 */
	private NumericWheelAdapter mDigitAdapter;
	private NumericWheelAdapter mHundredsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_height_weight);
		mContext = this;
		mDigitAdapter = new NumericWheelAdapter(0, 9);
		mHundredsAdapter = new NumericWheelAdapter(0, 3);
		// parseHeight must run before initView, which presets the wheels from h1, h2 and h3.
		parseHeight();
		initView();
	}

	/**
	 * Example: 175 gives h1 1, h2 7, h3 5; a value of 400 or more gives h1 beyond the 0–3 wheel.
	 */
	private void parseHeight() {
		int height = SettingConfig.getHeight(mContext);
		h2 = (height / 10) % 10;
		h1 = height / 100;
		h3 = height % 10;
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.title);
		titleBarView.setTitleText(R.string.height_setting);

		wheel1 = (WheelView) findViewById(R.id.wheel_1);
		wheel1.setAdapter(mHundredsAdapter);
		wheel1.setCurrentItem(h1);
		wheel1.setCyclic(true);

		wheel2 = (WheelView) findViewById(R.id.wheel_2);
		wheel2.setAdapter(mDigitAdapter);
		wheel2.setCurrentItem(h2);
		wheel2.setCyclic(true);
		
		wheel3 = (WheelView) findViewById(R.id.wheel_3);
		wheel3.setAdapter(mDigitAdapter);
		wheel3.setCurrentItem(h3);
		wheel3.setCyclic(true);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int h1 = wheel1.getCurrentItem();
		int h2 = wheel2.getCurrentItem();
		int h3 = wheel3.getCurrentItem();
		// Example: wheels at 1, 8, 0 give 1*100 + 8*10 + 0 = 180, the reverse of parseHeight.
		int height = h1 * 100 + h2 * 10 + h3;
		SettingConfig.saveHeight(mContext, height);
		finish();
	}

}
