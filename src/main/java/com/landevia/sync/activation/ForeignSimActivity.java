/*
 * Lets a user with a foreign SIM pick a country and enter a phone number. It then starts
 * ActivationActivity with the foreign-SIM action plus the country code and the number.
 * OpenAPI.getCountryCodes supplies a map from country name to Country. The countrys array holds
 * the names in the map's key iteration order, and one index is used for both the list and the map
 * lookups. A dialog choice is tracked in position, shown on the button on OK, and rolled back to
 * shown on Cancel, Back or an outside touch.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.activation.util.StringUtils;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.ToastUtil;
import com.snda.woa.android.Country;
import com.snda.woa.android.OpenAPI;

import java.util.Map;
import java.util.Set;

public class ForeignSimActivity extends Activity implements
		View.OnClickListener, DialogInterface.OnClickListener {
	private EditText editNumber;
	private Button countryBtn;
	private String[] countrys;// 国家列表名字
	/**
	 * Keys are country names and values are Country objects; lookups cast the raw values.
	 */
	private Map map;
	/**
	 * Index into countrys. Dialog item taps change it before OK is pressed; Cancel, Back or a touch
	 * outside puts back the one the button shows.
	 */
	private int position=0;//pop位置
	/** The index the button shows, set by setSelectedContry. */
	private int shown=0;
	private DialogInterface.OnClickListener dialogOkBtnListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			setSelectedContry();
		}
	};
	private DialogInterface.OnClickListener dialogCancelBtnListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			position=shown;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_foreign_sim);
		
		countryBtn = (Button)findViewById(R.id.btn_select_country_code);
		countryBtn.setOnClickListener(this);
		editNumber = (EditText) findViewById(R.id.edit_input_number);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		
		map = OpenAPI.getCountryCodes(this);
		initCountryNameAndCode();
		// Puts the country at index 0 on the button before any choice. This call needs countrys
		// filled first, which is why it follows initCountryNameAndCode.
		setSelectedContry();
	}
	
	private void initCountryNameAndCode(){
		// Sizing the array to the map gives every key a slot. Their order follows keySet
		// iteration, and the dialog list and every index lookup rely on that order.
		countrys =new String[map.size()];
        Set set = map.keySet();
        // This local shadows the position field and only counts array slots, so the field stays 0.
        int position=0;
		for(Object s:set){
			countrys[position++] = (String)s;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_country_code:
			selectCountry();
			break;
			
		case R.id.btn_ok:
			handleNext();
			break;
		}		
	}

	private void selectCountry() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择国家");
		// The checked item is position, so reopening the dialog highlights the last committed or
		// restored choice.
		builder.setSingleChoiceItems(countrys, position, this);
		builder.setPositiveButton(R.string.ok, dialogOkBtnListener);
		builder.setNegativeButton(R.string.cancel,dialogCancelBtnListener);
		// Back and touches outside the dialog call onCancel, not the negative button listener, so
		// the rollback is repeated here.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				position=shown;
			}
		});
		builder.create().show();
	}

	
	private void handleOKBtn() {
		String mobileNum = editNumber.getText().toString();
		if (StringUtils.isEmpty(mobileNum)&&mobileNum.length()>4) {
			ToastUtil.showShortToast(this, "请输入有效的手机号码");
		} else {
			String imsi = PhoneUtils.getSubscriberId(this);
			
			ActivationConfig.setPhoneNumber(this, mobileNum);
			ActivationConfig.setSubscriberId(this, imsi);
			
			startActivity(new Intent(this, SearchWatchMainActivity.class));
			finish();
		}
	}
	
	private void handleNext() {
		String mobileNum = editNumber.getText().toString();
		// Only emptiness is checked; the number is passed on as typed.
		if (StringUtils.isEmpty(mobileNum)) {
			ToastUtil.showShortToast(this, "请输入手机号码");
		} else {
			// position always matches the button after OK or cancel. For example, if the user taps
			// item 3 and then presses Cancel, position returns to shown, and the code sent is the
			// one the button displays.
			Country country = (Country) map.get(countrys[position]);
			String countryCode = country.getCode();
			Intent intent = new Intent();
			intent.setAction("action_activation_foreign_sim");
			intent.setClass(this, ActivationActivity.class);
			intent.putExtra("countryCode", countryCode);
			intent.putExtra("mobileNum", mobileNum);
			LogUtil.d("==countryCode:"+countryCode);
			LogUtil.d("==mobileNum:"+mobileNum);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * pop切换监听
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped item's index in countrys; the button does not change until OK.
		position = which;
	}
	
	private void setSelectedContry() {
		// Recording the committed index here gives the cancel paths something to restore.
		shown = position;
		String name =countrys[position];
		Country country = (Country) map.get(countrys[position]);
		// The button shows the name, two spaces, then "(+" plus the country code plus ")".
		countryBtn.setText(name+"  "+"(+"+country.getCode()+")");
	}
}
