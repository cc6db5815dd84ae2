package com.landevia.sync.activation.adapter;

import android.content.Context;

import com.landevia.sync.activation.model.City;

import java.util.List;

/**
 * The city list of the city pickers; getItem gives the City.
 */
public class SelectCityAdapter extends SelectListAdapter<City> {

	public SelectCityAdapter(Context context, List<City> list) {
		super(context, list);
	}

	@Override
	protected String getName(City item) {
		return item.getName();
	}
}
