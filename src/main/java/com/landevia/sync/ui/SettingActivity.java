/*
 * Shows the settings menu as a list of strings from a resource array and maps each tapped position
 * to a screen. The first four entries open only while DefaultSyncManager reports a connection;
 * otherwise connectCheck shows a toast and nothing opens. The feedback entry opens a browser page
 * carrying the watch serial number as a query parameter, and shows a dialog when no activity can
 * handle that view intent.
 */
package com.landevia.sync.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvodor.indroidsync.DefaultSyncManager;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.util.LogUtil;
import com.landevia.sync.util.ToastUtil;

public class SettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Loaded once in onCreate; its order must match the hard-coded positions in onItemClick.
	 */
	private String[] strArray;

	private ListAdapter mAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		strArray = getResources().getStringArray(R.array.settings_items);
		listView = (ListView) findViewById(R.id.list_settings);
		listView.setOnItemClickListener(this);
		setAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Creates and attaches the adapter on the first call; later calls only refresh it.
	 */
	private void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new ListAdapter();
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return strArray.length;
		}

		@Override
		public Object getItem(int position) {
			return strArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the holder stored as the tag spares a
			// findViewById on each reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingActivity.this).inflate(
						R.layout.item_settings, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(strArray[position]);
			return convertView;
		}

		final class ViewHolder {
			TextView tvName;

			public ViewHolder(View v) {
				tvName = (TextView) v.findViewById(R.id.tv_name);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are fixed indices into the resource array: adding or reordering entries
		// changes which screen each row opens, and any position past 6 does nothing.
		switch (position) {
		case 0:// 绑定信息
			if (connectCheck()) {
				startActivity(new Intent(this, BindInfoActivity.class));
			}
			break;
		case 1:// 添加天气城市
			if (connectCheck()) {
				startActivity(new Intent(this, WeatherCityInfoActivity.class));
			}
			break;
		case 2:// 计步器设置
			if (connectCheck()) {
				startActivity(new Intent(this, StepCounterSettingActivity.class));
			}
			break;
		case 3:// 消息快捷回复设置
			if (connectCheck()) {
				startActivity(new Intent(this,
						MsgQuickFeedbackSettingActivity.class));
			}
			break;
		case 4:// 检查更新
			startActivity(new Intent(this, CheckUpdateActivity.class));
			break;
		case 5:// 意见反馈
			try {
				// The serial from ActivationConfig is appended as the sn parameter; the same
				// address is built twice, once for the log and once for the Uri.
				String sn = ActivationConfig.getWatchSN(this);
				String url = "http://feedback.example/feedback/index.html?sn="+sn;
				LogUtil.e("%%%%%%% url:"+url);
				Uri uri = Uri.parse("http://feedback.example/feedback/index.html?sn="+sn);
			    Intent it = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(it);
			} catch (ActivityNotFoundException e) {
				 LogUtil.e("--- ERROR ---" + e.getMessage());
				 showAcNotFoundTip();
			}
			break;
		case 6:// 关于产品
			startActivity(new Intent(this, AboutWatchActivity.class));
			break;
		default:
			break;
		}
	}
	private void showAcNotFoundTip(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tip);
		builder.setMessage(R.string.need_borwser);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
	
	/**
	 * Returns the sync manager's connection flag and shows a short toast when it is false, so
	 * callers only have to skip opening the screen.
	 */
	private boolean connectCheck(){
		boolean flag =  DefaultSyncManager.isConnect();
		if(!flag){
			ToastUtil.showShortToast(this, R.string.use_after_connect);
		}
		return flag;
	}
}
