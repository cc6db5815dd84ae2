package com.landevia.sync.activation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevia.sync.R;
import com.landevia.sync.activation.model.AirCity;

import java.util.List;

/**
 * The air-monitored city list of the city pickers; getItem gives the AirCity.
 */
public class SelectAirCityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AirCity> mList;

	public SelectAirCityAdapter(Context context, List<AirCity> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AirCity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_city, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getCityName());
		return convertView;
	}
}
