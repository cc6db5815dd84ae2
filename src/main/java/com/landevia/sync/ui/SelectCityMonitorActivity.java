/*
 * Shows one list screen whose content depends on the launching intent's action: hot weather
 * cities, provinces, the cities of one province, air-quality cities, or the monitor stations of
 * one city, each loaded from DBHelper into its matching adapter. The action is kept in
 * currentAction so onItemClick knows how to read the tapped item. Picking a province opens this
 * same activity again in city mode with the province as an extra; picking any city or station
 * sends the choice to WeatherCityInfoActivity. The more-cities panel, shown only for hot cities,
 * restarts this activity in province mode.
 */
package com.landevia.sync.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.sync.R;
import com.landevia.sync.activation.adapter.SelectAirCityAdapter;
import com.landevia.sync.activation.adapter.SelectCityAdapter;
import com.landevia.sync.activation.adapter.SelectMonitorStationAdapter;
import com.landevia.sync.activation.adapter.SelectProvinceAdapter;
import com.landevia.sync.activation.db.DBHelper;
import com.landevia.sync.activation.model.AirCity;
import com.landevia.sync.activation.model.City;
import com.landevia.sync.activation.model.MonitorStation;
import com.landevia.sync.activation.model.Province;
import com.landevia.sync.weiget.TitleBarView;

import java.util.List;

public class SelectCityMonitorActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private BaseAdapter mAdapter;
	private TitleBarView titleBarView;
	private View panelMoreCity;
	private ListView list;
	private DBHelper mDbHelper;
	private TextView emptyText;
	/**
	 * Set in onCreate only for one of the five known actions; otherwise it stays null and item
	 * taps match no branch.
	 */
	private String currentAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		Intent intent = getIntent();
		String action = intent.getAction();
		mDbHelper = new DBHelper(this);
		titleBarView = (TitleBarView) findViewById(R.id.title);
		emptyText = (TextView) findViewById(R.id.text_empty);
		list = (ListView) findViewById(R.id.list_cities);
		panelMoreCity = findViewById(R.id.panel_get_more_cities);
		// A missing or unknown action leaves mAdapter null, so the list gets no adapter and shows
		// nothing.
		if (action != null) {
			if ("com.landevia.select_weather_hot_city".equals(action)) {
				currentAction = "com.landevia.select_weather_hot_city";
				panelMoreCity.setVisibility(View.VISIBLE);
				titleBarView.setTitleText(R.string.hot_cities);
				List<City> list = mDbHelper.getHotCities();
				mAdapter = new SelectCityAdapter(this, list);
			} else if ("com.landevia.select_weather_province".equals(action)) {
				currentAction = "com.landevia.select_weather_province";
				panelMoreCity.setVisibility(View.GONE);
				titleBarView.setTitleText(R.string.select_province);
				List<Province> list = mDbHelper.getProvince();
				mAdapter = new SelectProvinceAdapter(this, list);
			} else if ("com.landevia.select_weather_city".equals(action)) {
				currentAction = "com.landevia.select_weather_city";
				// City mode needs a province extra; its full name becomes the title and its cities
				// fill the list.
				Province province = (Province) intent
						.getParcelableExtra("province");
				panelMoreCity.setVisibility(View.GONE);
				titleBarView.setTitleText(province.getFullName());
				List<City> list = mDbHelper.getCities(province);
				mAdapter = new SelectCityAdapter(this, list);
			} else if ("com.landevia.select_air_city".equals(action)) {
				currentAction = "com.landevia.select_air_city";
				titleBarView.setTitleText(R.string.air_city);
				panelMoreCity.setVisibility(View.GONE);
				List<AirCity> list = mDbHelper.getMonitorCities();
				mAdapter = new SelectAirCityAdapter(this, list);
			} else if ("com.landevia.select_air_station"
					.equals(action)) {
				currentAction = "com.landevia.select_air_station";
				String cityCode = intent.getStringExtra("city_code");
				// The title comes from the one station the helper returns for this city code,
				// while the list holds every station for that code; the empty text appears when
				// that list has none.
				MonitorStation mMonitorStation = mDbHelper
						.getMonitorStationByCityCodeLimit1(cityCode);
				titleBarView.setTitleText(mMonitorStation.getName());
				panelMoreCity.setVisibility(View.GONE);
				List<MonitorStation> list = mDbHelper
						.getMonitorStation(cityCode);
				mAdapter = new SelectMonitorStationAdapter(this, list);
				if (list.size() == 0) {
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		}

		// The item listener is attached only when an adapter exists, so onItemClick always has
		// items to read.
		if (mAdapter != null) {
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(this);
		}
		// Attached in every mode, but the hot-city branch is the only one that shows the panel;
		// the other four set it GONE.
		panelMoreCity.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ("com.landevia.select_weather_province".equals(currentAction)) {
			// Items are read back through the list's adapter and cast to the type that mode's
			// adapter was built with.
			Province province = (Province) list.getAdapter().getItem(position);
			Intent intent = new Intent("com.landevia.select_weather_city");
			intent.setClass(this, SelectCityMonitorActivity.class);
			intent.putExtra("province", province);
			startActivity(intent);
		} else if ("com.landevia.select_weather_city".equals(currentAction)
				|| "com.landevia.select_weather_hot_city".equals(currentAction)) {
			City city = (City) list.getAdapter().getItem(position);
			Intent intent = new Intent();
			// FLAG_ACTIVITY_CLEAR_TOP: if WeatherCityInfoActivity already sits lower in the task,
			// the selection screens above it are removed and the choice goes to that instance,
			// with the action telling it which kind of item arrived.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(currentAction);
			intent.setClass(getApplicationContext(),
					WeatherCityInfoActivity.class);
			intent.putExtra("city", city);
			startActivity(intent);
		} else if ("com.landevia.select_air_city".equals(currentAction)) {
			AirCity city = (AirCity) list.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(currentAction);
			intent.setClass(getApplicationContext(),
					WeatherCityInfoActivity.class);
			intent.putExtra("city", city);
			startActivity(intent);
		} else if ("com.landevia.select_air_station"
				.equals(currentAction)) {
			// Stations travel under their own extra key, monitor_station, instead of the city key
			// used by the other branches.
			MonitorStation mMonitorStation = (MonitorStation) list.getAdapter()
					.getItem(position);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(currentAction);
			intent.setClass(getApplicationContext(),
					WeatherCityInfoActivity.class);
			intent.putExtra("monitor_station", mMonitorStation);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panel_get_more_cities:
			onPanelMoreCitiesClicked();
			break;
		}
	}

	/**
	 * Starts a new instance in province mode on top of this one; choosing a province there leads
	 * to yet another instance in city mode.
	 */
	private void onPanelMoreCitiesClicked() {
		Intent intent = new Intent("com.landevia.select_weather_province");
		intent.setClass(this, SelectCityMonitorActivity.class);
		startActivity(intent);
	}
}
