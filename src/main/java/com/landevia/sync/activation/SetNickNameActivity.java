/*
 * Collects a nickname, sex and birthday as the first activation step, validates the name, and
 * starts SetCityActivity with a new GeakSettingData built from them. The birthday lives in the
 * three m* fields, which start at 1990-01-01 and are updated by the date picker, and the picker
 * also rewrites the button label. handleNext checks the characters, collapses double spaces, and
 * then checks a weighted length before building the data.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galnovik.setting.GeakSettingData;
import com.landevia.sync.R;
import com.landevia.sync.util.DateTimeUtils;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.ToastUtil;

import java.util.Calendar;

public class SetNickNameActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private RadioButton radioFemale;
	private RadioButton radioMale;
	private Button btnBirtyhday;
	private EditText editNickname;
	private Context mContext;
	private int mYear=1990;
	/**
	 * Zero-based month, as Calendar and DatePickerDialog use it, so 0 is January.
	 */
	private int mMonthOfYear=0;
	private int mDayOfMonth=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_nickname);
		mContext=this;
		initView();
	}
	private void initView() {
		findViewById(R.id.btn_next).setOnClickListener(this);
		editNickname = (EditText) findViewById(R.id.edit_nickname);
		
		radioMale = (RadioButton) findViewById(R.id.radio_male);
		// Male is preselected, so sex is null in handleNext only if both radio buttons end up
		// unchecked.
		radioMale.setChecked(true);
		radioFemale = (RadioButton) findViewById(R.id.radio_female);
		btnBirtyhday = (Button) findViewById(R.id.btn_select_birthday);
		btnBirtyhday.setOnClickListener(this);
		setBtnBirthdayText(mYear, mMonthOfYear, mDayOfMonth);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			handleNext();
			break;
		case R.id.btn_select_birthday:
			selectBirthday();
			break;
		default:
			break;
		}
	}
	private void selectBirthday() {
		DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonthOfYear, mDayOfMonth);
		dialog.show();
	}
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonthOfYear = monthOfYear;
				mDayOfMonth = dayOfMonth;
				setBtnBirthdayText(mYear, mMonthOfYear, mDayOfMonth);
			}
		};
	private void setBtnBirthdayText(int year,int monthOfYear,int dayOfMonth){
		Calendar c = Calendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth);
		CharSequence string = DateFormat.format("yyyy-MM-dd", c.getTime());
		btnBirtyhday.setText(string);
	}
	
	private void handleNext() {
		String nickName = editNickname.getText().toString();
		boolean checkCharacters = checkCharacters(nickName);
		LogUtil.d("checkCharacters:"+checkCharacters);
		if (!checkCharacters) {
			ToastUtil.showShortToast(mContext, R.string.set_nickname_error1);
		} else {
			// replace works on non-overlapping pairs, so three spaces become two; the length below
			// is counted after this step.
			if (nickName.contains("  ")) {// collapse double spaces.
				nickName = nickName.replace("  ", " ");
			}
			int length = countLength(nickName);
			LogUtil.d("length:" + length);
			// The weighted length must be 4 to 12. Two CJK characters plus "ab" count 2+2+1+1 = 6
			// and pass, while "abc" counts 3 and is rejected.
			if (length > 12 || length < 4) {
				ToastUtil.showShortToast(mContext, R.string.set_nickname_error2);
			} else {
				LogUtil.d("name:" + nickName);
				String sex=null;
				if (radioMale.isChecked()) {
					sex="Male";
				}else if (radioFemale.isChecked()) {
					sex="Female";
				}
				// Age is the plain difference in years from DateTimeUtils.getCurrentYear and
				// ignores month and day; a birth year equal to or after that year leaves age null.
				int age_tem = DateTimeUtils.getCurrentYear()-mYear;
				String age =null;
				if (age_tem>0) {
					age = String.valueOf(age_tem);
				}
				Calendar c = Calendar.getInstance();
				c.set(mYear, mMonthOfYear, mDayOfMonth);
				// A fresh Calendar keeps the current time of day after set, so these millis
				// include the time the user pressed next, not midnight.
				long timeInMillis = c.getTimeInMillis();
				LogUtil.d("=====age:"+age+", birthday:"+timeInMillis);
				GeakSettingData settingData = new GeakSettingData(nickName, sex, age,
						null, null,null,null, null, timeInMillis);
				
				Intent intent = new Intent();
				intent.setClass(this, SetCityActivity.class);
				intent.putExtra("geak_setting_data",  settingData);
				startActivity(intent);
				finish();
			}

		}
	}

	/**
	 * check if the string contain the illegal character.
	 */
	private boolean checkCharacters(String str) {
		char c;
		// An empty string never enters the loop and returns false, so an empty nickname gets the
		// character error rather than the length error.
		boolean res = false;
		for (int i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			res = checkChar(c);
			if (!res) {
				return false;
			}
		}
		return res;
	}

	private boolean checkChar(char c) {
		// Accepts the CJK range 0x4e00 to 0x9fa5, ASCII letters and digits, and the plain space;
		// anything else fails, including punctuation and full-width letters.
		return (c >= 0x4e00 && c <= 0x9fa5)||(c >= 'A' && c<= 'Z')||(c >= 'a' && c <= 'z')||(c>='0'&& c <= '9')||c==' ';
	}

	/**
	 * count the number of characters which the name contain
	 */
	private int countLength(String str) {
		char c;
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			// CJK characters weigh 2 and every other accepted character weighs 1; other characters
			// add nothing, but checkCharacters has already rejected them.
			if (c >= 0x4e00 && c <= 0x9fa5) {
				count += 2;
			} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				count++;
			} else if (c >= '0' && c <= '9') {
				count++;
			} else if (c == ' ') {
				count++;
			}
		}
		return count;
	}
}
