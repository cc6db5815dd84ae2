/*
 * Shows three rows (weather city, air city, pollution station) whose texts come from DBHelper
 * lookups on the codes saved in SettingConfig. A tap starts SelectCityMonitorActivity with an
 * action naming what to pick; the pick returns through onNewIntent with a matching action, is
 * saved in SettingConfig, packed into one WriteGeakSettingCmd and requested to the SYSTEM module,
 * and then the rows reload. Row position, TITLES and mDetails share the order 0 weather city, 1
 * air city, 2 station.
 */
package com.landevia.sync.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.WriteGeakSettingCmd;
import cn.solvodor.indroidsync.data.WriteGeakSettingCmd.WriteGeakSettingCmdColumn;

import com.landevia.sync.R;
import com.landevia.sync.activation.db.DBHelper;
import com.landevia.sync.activation.model.AirCity;
import com.landevia.sync.activation.model.City;
import com.landevia.sync.activation.model.MonitorStation;
import com.landevia.sync.cfg.SettingConfig;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.ToastUtil;

import java.util.ArrayList;

/**
 * The saved weather city, air quality city and air monitoring station. Each row opens
 * SelectCityMonitorActivity; its pick comes back to onNewIntent (singleTop, CLEAR_TOP), is saved
 * and sent to the watch.
 */
public class WeatherCityInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int[] TITLES = { R.string.weather_city, R.string.air_city,
			R.string.pollution_station };

	private DBHelper mDbHelper;
	/**
	 * Row texts in TITLES order, refilled by loadData after each saved pick.
	 */
	private String[] mDetails = new String[3];
	private ListAdapter mAdapter = new ListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_city);
		mDbHelper = new DBHelper(this);
		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		mDetails[0] = mDbHelper.getCityNameByCityCode(SettingConfig.getCityCode(this));
		// The air city's name comes from the same city-name lookup as the weather city's.
		mDetails[1] = mDbHelper.getCityNameByCityCode(SettingConfig.getMonitorCityCode(this));
		mDetails[2] = mDbHelper.getMonitorNameByMonitorId(SettingConfig.getMonitorId(this));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SelectCityMonitorActivity.class);
		// Row 0 opens the hot-city picker; onNewIntent accepts both the hot-city and the plain
		// weather-city action.
		if (position == 0) {
			intent.setAction("com.landevia.select_weather_hot_city");
		} else if (position == 1) {
			intent.setAction("com.landevia.select_air_city");
		} else {
			String cityCode = SettingConfig.getMonitorCityCode(this);
			// An empty saved air city leaves no city to list stations for, so the user is asked to
			// pick the air city first.
			if (cityCode.length() == 0) {
				ToastUtil.showShortToast(this, R.string.select_area_pollute);
				return;
			}
			intent.setAction("com.landevia.select_air_station");
			intent.putExtra("city_code", cityCode);
		}
		startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		LogUtil.d("-->" + action);
		Projo projo = new WriteGeakSettingCmd();
		if ("com.landevia.select_weather_city".equals(action)
				|| "com.landevia.select_weather_hot_city".equals(action)) {
			City city = intent.getParcelableExtra("city");
			// Saved locally and put in the command; in this branch only the weather city column is
			// set.
			SettingConfig.saveCityCode(this, city.getCode());
			projo.put(WriteGeakSettingCmdColumn.weatherCityCode, city.getCode());
		} else if ("com.landevia.select_air_city".equals(action)) {
			// A new air city takes its first station ("" for none) until one is picked.
			AirCity city = intent.getParcelableExtra("city");
			// Example: an air city whose first station in the database has id X saves X as the
			// station; with no station the id saved and sent is "".
			MonitorStation station = mDbHelper.getMonitorStationByCityCodeLimit1(city.getCityCode());
			saveAirStation(projo, city.getCityCode(), station == null ? "" : station.getMonitorId());
		} else if ("com.landevia.select_air_station".equals(action)) {
			MonitorStation station = intent.getParcelableExtra("monitor_station");
			saveAirStation(projo, station.getCityCode(), station.getMonitorId());
		} else {
			// Any other action leaves the settings and the watch untouched.
			return;
		}
		ArrayList<Projo> datas = new ArrayList<Projo>();
		datas.add(projo);
		// Only the columns put above go in the command, so each pick sends either the weather city
		// or the air city with its station.
		DefaultSyncManager.getDefault().request(new Config("SYSTEM"), datas);
		loadData();
	}

	/**
	 * Saves and sends the air city and station as a pair, for both air branches.
	 */
	private void saveAirStation(Projo projo, String cityCode, String monitorId) {
		SettingConfig.saveMonitorCityCode(this, cityCode);
		SettingConfig.saveMonitorId(this, monitorId);
		projo.put(WriteGeakSettingCmdColumn.airCityCode, cityCode);
		projo.put(WriteGeakSettingCmdColumn.airStation, monitorId);
	}

	/**
	 * Reads TITLES for each row's label and mDetails for its text; a null detail shows as empty
	 * text.
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			return mDetails[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(WeatherCityInfoActivity.this).inflate(
						R.layout.item_weather_city, parent, false);
			}
			((TextView) convertView.findViewById(R.id.text_primary)).setText(TITLES[position]);
			((TextView) convertView.findViewById(R.id.text_detail)).setText(mDetails[position]);
			return convertView;
		}
	}
}
