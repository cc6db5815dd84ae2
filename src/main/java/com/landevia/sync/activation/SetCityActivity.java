/*
 * Lets the user pick a weather city and then an air-quality monitoring station, each through
 * SelectCityActivity, and passes the choices on to the height and weight step. The picker is
 * started with an action naming the request. Its answer comes back to onNewIntent with an action
 * and a parcelable extra, and the city answer sets the cityCode that the station picker needs.
 * Choices are stored in the GeakSettingData received from the previous step, and handleNext
 * persists them with SettingConfig before forwarding that same object.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galnovik.setting.GeakSettingData;
import com.landevia.sync.R;
import com.landevia.sync.activation.model.City;
import com.landevia.sync.activation.model.MonitorStation;
import com.landevia.sync.activation.util.StringUtils;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.util.LogUtil;

public class SetCityActivity extends Activity implements View.OnClickListener{
	private Button btnCity;
	private Button btnStation;
	/**
	 * Code of the chosen weather city; it stays null until a city result arrives, and
	 * selectStation will not open the station picker while it is empty.
	 */
	private String cityCode;
	private GeakSettingData settingData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_city);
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
		btnCity = (Button) findViewById(R.id.btn_select_city);
		btnCity.setOnClickListener(this);
		btnStation = (Button) findViewById(R.id.btn_select_station);
		btnStation.setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}
	private void selectCity() {
		Intent intent = new Intent();
		intent.setClass(this, SelectCityActivity.class);
		intent.setAction("com.landevia.select_weather_hot_city");
		startActivity(intent);
	}
	private void selectStation() {
		// Stations are requested for one city, so a city must be chosen first; otherwise only a
		// toast is shown.
		if (StringUtils.isEmpty(cityCode)) {
			Toast.makeText(this, R.string.please_select_city, Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent();
			intent.setClass(this, SelectCityActivity.class);
			intent.putExtra("city_code", cityCode);
			intent.setAction("com.landevia.select_air_station");
			startActivity(intent);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		LogUtil.d("-->"+action);
		// Both city actions are accepted, though selectCity only sends the hot-city one; a result
		// without the extra leaves all state unchanged.
		if ("com.landevia.select_weather_city".equals(action)
				|| "com.landevia.select_weather_hot_city".equals(action)) {
			City citySelected = intent.getParcelableExtra("city");
			if (citySelected!=null) {
				LogUtil.d("--->>>>"+citySelected.getName());
				cityCode=citySelected.getCode();
				updateButtonText(btnCity, citySelected.getName());
				// save selected city code data.
				settingData.weatherCityCode=cityCode;
			}
		}else if ("com.landevia.select_air_station".equals(action)) {
			MonitorStation station = intent.getParcelableExtra("monitor_station");
			if (station!=null) {
				LogUtil.d("--->>>>"+station.getMonitorName());
				updateButtonText(btnStation, station.getMonitorName());
				// save selected station data.
				settingData.airCityCode=station.getCityCode();
				settingData.airStation=station.getMonitorId();
			}
		}
	}
	private void updateButtonText(Button btn,String text){
		btn.setText(text);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_city:
			selectCity();
			break;
		case R.id.btn_select_station:
			selectStation();
			break;
		case R.id.btn_next:
			handleNext();
			break;
		default:
			break;
		}
	}
	private void handleNext() {
		// Any field not chosen on this screen is saved as whatever the incoming data held.
		// finish() removes this screen so Back does not return to it.
		SettingConfig.saveCityCode(this, settingData.weatherCityCode);
		SettingConfig.saveMonitorCityCode(this, settingData.airCityCode);
		SettingConfig.saveMonitorId(this, settingData.airStation);
		Intent intent = new Intent(this, SetHeightWeigetActivity.class);
		intent.putExtra("geak_setting_data", settingData);
		startActivity(intent);
		finish();
	}
}
