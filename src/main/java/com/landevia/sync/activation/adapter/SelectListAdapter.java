/*
 * Base adapter for the picker lists: it shows the given list as it is, one row per item, and
 * subclasses supply only the row text through getName. Rows are inflated from item_select_city and
 * reused when the list view passes one back.
 */
package com.landevia.sync.activation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landevia.sync.R;

import java.util.List;

/**
 * A list of the city pickers, one name a row; getItem gives the model.
 */
abstract class SelectListAdapter<T> extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Kept by reference: changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<T> mList;

	SelectListAdapter(Context context, List<T> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	/** The name the row shows for item. */
	protected abstract String getName(T item);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_city, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getName(getItem(position)));
		return convertView;
	}
}
