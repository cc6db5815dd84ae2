package com.landevia.sync.activation.adapter;

import android.content.Context;

import com.landevia.sync.activation.model.MonitorStation;

import java.util.List;

/**
 * The air monitoring station list of the city pickers; getItem gives the MonitorStation.
 */
public class SelectMonitorStationAdapter extends SelectListAdapter<MonitorStation> {

	public SelectMonitorStationAdapter(Context context, List<MonitorStation> list) {
		super(context, list);
	}

	@Override
	protected String getName(MonitorStation item) {
		return item.getMonitorName();
	}
}
