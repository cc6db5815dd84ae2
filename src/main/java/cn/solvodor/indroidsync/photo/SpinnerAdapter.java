/*
 * Supplies spinner rows from a list of SpinnerInfo. Each item's name is shown in a TextView for
 * the closed spinner and in a CheckedTextView for the drop-down. Both views inflate their layout
 * once per recycled row and keep the text view in a holder tag.
 */
package cn.solvodor.indroidsync.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.landevia.sync.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<SpinnerInfo> list;
	private LayoutInflater mInflater;

	public SpinnerAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<SpinnerInfo>();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so an open spinner does not redraw
	 * until it is notified.
	 */
	public void setList(List<SpinnerInfo> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SpinnerHolder holder = null;
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false applies the parent's layout
			// parameters without adding the view to it.
			convertView = mInflater.inflate(R.layout.spinneritemlayout, parent,
					false);
			holder = new SpinnerHolder();
			holder.nameSpinner = (TextView) convertView
					.findViewById(R.id.spinnerText);
			convertView.setTag(holder);
		} else {
			holder = (SpinnerHolder) convertView.getTag();
		}
		SpinnerInfo info = list.get(position);
		if (info != null) {
			holder.nameSpinner.setText(info.getName());
		}
		return convertView;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		SpinnerDropDownHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinnerdropdownitemlayout,
					parent, false);
			holder = new SpinnerDropDownHolder();
			// Both layouts use the same spinnerText id, but here it is a CheckedTextView, so the
			// drop-down keeps its own holder class.
			holder.nameCheckedTextSpinner = (CheckedTextView) convertView
					.findViewById(R.id.spinnerText);
			convertView.setTag(holder);
		} else {
			holder = (SpinnerDropDownHolder) convertView.getTag();
		}
		SpinnerInfo info = list.get(position);
		if (info != null) {
			holder.nameCheckedTextSpinner.setText(info.getName());
		}
		return convertView;
	}

	private class SpinnerDropDownHolder {
		CheckedTextView nameCheckedTextSpinner;
	}

	private class SpinnerHolder {
		TextView nameSpinner;
	}

}
