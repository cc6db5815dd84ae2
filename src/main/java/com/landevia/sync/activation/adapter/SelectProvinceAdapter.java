package com.landevia.sync.activation.adapter;

import android.content.Context;

import com.landevia.sync.activation.model.Province;

import java.util.List;

/**
 * The province list of the city pickers; getItem gives the Province.
 */
public class SelectProvinceAdapter extends SelectListAdapter<Province> {

	public SelectProvinceAdapter(Context context, List<Province> list) {
		super(context, list);
	}

	@Override
	protected String getName(Province item) {
		return item.getName();
	}
}
