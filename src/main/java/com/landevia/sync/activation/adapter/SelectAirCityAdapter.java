package com.landevia.sync.activation.adapter;

import android.content.Context;

import com.landevia.sync.activation.model.AirCity;

import java.util.List;

/**
 * The air-monitored city list of the city pickers; getItem gives the AirCity.
 */
public class SelectAirCityAdapter extends SelectListAdapter<AirCity> {

	public SelectAirCityAdapter(Context context, List<AirCity> list) {
		super(context, list);
	}

	@Override
	protected String getName(AirCity item) {
		return item.getCityName();
	}
}
