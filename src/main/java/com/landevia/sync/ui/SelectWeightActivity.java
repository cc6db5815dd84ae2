/*
 * Lets the user set the stored weight with three cyclic digit wheels: hundreds from 0 to 3, then
 * tens and ones from 0 to 9. The saved weight is split into digits to preset the wheels, and the
 * OK button joins the three picks back into one number, saves it through SettingConfig and closes
 * the screen.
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

public class SelectWeightActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBarView titleBarView;
	private WheelView wheel1;
	private WheelView wheel2;
	private WheelView wheel3;
	private int w2;
	private int w1;
	private int w3;
	private Context mContext;

	private NumericWheelAdapter mDigitAdapter;
	/**
	 * The tens and ones wheels share one 0–9 adapter, while the hundreds wheel offers only 0–3, so
	 * a weight saved on OK is at most 399.
	 */
	private NumericWheelAdapter mHundredsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_height_weight);
		mContext = this;
		mDigitAdapter = new NumericWheelAdapter(0, 9);
		mHundredsAdapter = new NumericWheelAdapter(0, 3);
		// parseWeight must run before initView, which presets the wheels from w1, w2 and w3.
		parseWeight();
		initView();
	}

	/**
	 * Splits the stored weight into digits, e.g. 68 gives w1 0, w2 6, w3 8. A
	 * value of 400 or more gives w1 beyond the 0–3 wheel.
	 */
	private void parseWeight() {
		int weight = SettingConfig.getWeight(mContext);
		w2 = (weight / 10) % 10;
		w1 = weight / 100;
		w3 = weight % 10;
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.title);
		titleBarView.setTitleText(R.string.weight_setting);

		wheel1 = (WheelView) findViewById(R.id.wheel_1);
		wheel1.setAdapter(mHundredsAdapter);
		wheel1.setCurrentItem(w1);
		wheel1.setCyclic(true);

		wheel2 = (WheelView) findViewById(R.id.wheel_2);
		wheel2.setAdapter(mDigitAdapter);
		wheel2.setCurrentItem(w2);
		wheel2.setCyclic(true);

		wheel3 = (WheelView) findViewById(R.id.wheel_3);
		wheel3.setAdapter(mDigitAdapter);
		wheel3.setCurrentItem(w3);
		wheel3.setCyclic(true);

		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int w1 = wheel1.getCurrentItem();
		int w2 = wheel2.getCurrentItem();
		int w3 = wheel3.getCurrentItem();
		// Example: wheels at 0, 6, 8 give 0*100 + 6*10 + 8 = 68, the same digits parseWeight
		// produces for 68.
		int weight = w1 * 100 + w2 * 10 + w3;
		SettingConfig.saveWeight(mContext, weight);
		finish();
	}

}
