/*
 * One activity serves four pick lists, chosen by the launching intent's action: hot cities,
 * provinces, the cities of a given province, and monitoring stations for a city code. onCreate
 * loads the rows from DBHelper, sets the title and adapter, and keeps the action in currentAction
 * so that onItemClick knows what kind of row was tapped. Picking a province relaunches this
 * activity with the city action and a "province" extra. Picking a city or a station sends it to
 * SetCityActivity together with the current action. The "more cities" panel shows only on the
 * hot-city list and opens the province list.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.sync.R;
import com.landevia.sync.activation.adapter.SelectCityAdapter;
import com.landevia.sync.activation.adapter.SelectMonitorStationAdapter;
import com.landevia.sync.activation.adapter.SelectProvinceAdapter;
import com.landevia.sync.activation.db.DBHelper;
import com.landevia.sync.activation.model.City;
import com.landevia.sync.activation.model.MonitorStation;
import com.landevia.sync.activation.model.Province;
import com.landevia.sync.weiget.TitleBarView;

import java.util.List;

public class SelectCityActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private DBHelper mDbHelper;
	private BaseAdapter mAdapter;
	private ListView list;
	/**
	 * Stays null when the intent has no action or an unrecognised one; in that case no adapter is
	 * set and taps are never handled.
	 */
	private String currentAction;
	
	private TitleBarView titleBarView;
	private View panelMoreCity;
	private TextView emptyText;
	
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
		
		if (action != null) {
			if ("com.landevia.select_weather_hot_city".equals(action)) {
				currentAction = "com.landevia.select_weather_hot_city";
				panelMoreCity.setVisibility(View.VISIBLE);
				
				titleBarView.setTitleText("热门城市");
				// This local list shadows the ListView field of the same name; the field is used
				// again after the branches.
				List<City> list = mDbHelper.getHotCities();
				mAdapter = new SelectCityAdapter(this, list);
			} else if ("com.landevia.select_weather_province"
					.equals(action)) {
				currentAction = "com.landevia.select_weather_province";
				panelMoreCity.setVisibility(View.GONE);
				
				titleBarView.setTitleText("省份选择");
				List<Province> list = mDbHelper.getProvince();
				mAdapter = new SelectProvinceAdapter(this, list);
			} else if ("com.landevia.select_weather_city".equals(action)) {
				currentAction = "com.landevia.select_weather_city";
				// The province extra is required here; the province branch of onItemClick supplies
				// it.
				Province province = intent.getParcelableExtra("province");
				
				panelMoreCity.setVisibility(View.GONE);
				
				titleBarView.setTitleText(province.getFullName());
				List<City> list = mDbHelper.getCities(province);
				mAdapter = new SelectCityAdapter(this, list);
			}else if("com.landevia.select_air_station".equals(action)){
			    currentAction = "com.landevia.select_air_station";
			    String cityCode = intent.getStringExtra("city_code");
			    
			    panelMoreCity.setVisibility(View.GONE);
                
                titleBarView.setTitleText("请选择观测站点");
                List<MonitorStation> list = mDbHelper.getMonitorStation(cityCode);
                mAdapter = new SelectMonitorStationAdapter(this, list);
                
                // Only the station list shows the empty text; an empty city or province list shows
                // a blank list.
                if(list.size() == 0){
                    emptyText.setVisibility(View.VISIBLE);
                }
			}

		}

		// With no matching action the ListView gets no adapter and no item listener.
		if (mAdapter != null) {
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(this);
		}

		// The listener is attached in every case, but the hot-city branch is the only one that
		// makes the panel visible.
		panelMoreCity.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ("com.landevia.select_weather_province".equals(currentAction)) {
			// The cast matches SelectProvinceAdapter, chosen in onCreate for this action.
			Province province = (Province) list.getAdapter().getItem(position);
			
			Intent intent = new Intent("com.landevia.select_weather_city");
			intent.setClass(this, SelectCityActivity.class);
			intent.putExtra("province", province);
			startActivity(intent);
		} else if ("com.landevia.select_weather_city".equals(currentAction)
				|| "com.landevia.select_weather_hot_city"
						.equals(currentAction)) {
			City city = (City) list.getAdapter().getItem(position);

			Intent intent = new Intent();
			// CLEAR_TOP removes the pick screens stacked above an existing SetCityActivity, so the
			// user lands back there after picking.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Passes the list's action on so SetCityActivity can tell a hot-city pick, a city pick
			// and a station pick apart.
			intent.setAction(currentAction);
			intent.setClass(getApplicationContext(), SetCityActivity.class);
			intent.putExtra("city", city);
			startActivity(intent);
		} else if("com.landevia.select_air_station".equals(currentAction)){
		    MonitorStation station = (MonitorStation) list.getAdapter().getItem(position);
		    
		    Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(currentAction);
            intent.setClass(getApplicationContext(), SetCityActivity.class);
            intent.putExtra("monitor_station", station);
            startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panel_get_more_cities:
			onPanelMoreCitiesClicked();
			break;

		default:
			break;
		}
	}

	private void onPanelMoreCitiesClicked() {
		// Opens another instance of this activity in province mode, stacked on top of the hot-city
		// list.
		Intent intent = new Intent("com.landevia.select_weather_province");
		intent.setClass(this, SelectCityActivity.class);
		startActivity(intent);
	}

}
