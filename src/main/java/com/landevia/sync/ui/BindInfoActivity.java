/*
 * Lists binding details as rows of ContentValues with "title" and "detail" keys, built by loadData
 * into a shared list that ListAdapter renders. When the watch's sync version is above 3, two extra
 * rows for nickname and birthday come first with empty details. GetUserInfoTask then fetches those
 * values from the watch's UPDATER module in the background and patches rows 0 and 1 on the UI
 * thread. The bound phone number is shown masked, and the watch SN is shown as stored.
 */
package com.landevia.sync.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.IRemoteBinder;
import cn.solvodor.indroidsync.updater.IUpdaterRemoteService;
import cn.solvodor.indroidsync.updater.UpdaterRemoteServiceImpl;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.ActivationConfig;
import com.landevia.sync.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BindInfoActivity extends BaseActivity {

	private Context mContext;
	private ListView listView;
	private List<ContentValues> list;
	private ListAdapter mAdapter;
	/**
	 * Defaults to 1 and is replaced in onCreate by the remote sync version; only above 3 do the
	 * nickname and birthday rows exist.
	 */
	private int version = 1;
	private String strNickname;
	private String strBirthday;
	private String strBindAccount;
	private String strWatchSN;
	private String strDisconnect;
	private String strQueryFailed;
	/**
	 * Filled by GetUserInfoTask off the UI thread and copied into rows 0 and 1 afterwards; they
	 * are null while loadData first builds the rows.
	 */
	private String nickname;
	private String birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_info);
		Resources r = getResources();
		strNickname = r.getString(R.string.info_nickname);
		strBirthday = r.getString(R.string.info_birthday);
		strBindAccount = r.getString(R.string.info_bind_account);
		strWatchSN = r.getString(R.string.info_watch_sn);
		strDisconnect = r.getString(R.string.disconnect);
		strQueryFailed = r.getString(R.string.info_query_fail);

		mContext = this;

		listView = (ListView) findViewById(R.id.list_bind_info);

		version = DefaultSyncManager.getDefault().getRemoteSyncVersion();

		LogUtil.d("############ version:" + version);

		// loadData must run before setAdapter so the adapter's first getCount sees a built list.
		// The task starts after both because its post step edits rows that are already in the
		// adapter.
		loadData();

		setAdapter();

		if (version > 3) {
			new GetUserInfoTask().execute();
		}
	}

	/**
	 * load data to list
	 */
	private void loadData() {
		list = new ArrayList<ContentValues>();

		// Added first, so when version is above 3 these rows occupy positions 0 and 1, the
		// positions GetUserInfoTask later overwrites.
		if (version > 3) {
			// block for nickname
			ContentValues cv0 = new ContentValues();
			cv0.put("title", strNickname);
			cv0.put("detail", nickname);
			list.add(cv0);

			// block for birthday
			ContentValues cv1 = new ContentValues();
			cv1.put("title", strBirthday);
			cv1.put("detail", birthday);
			list.add(cv1);
		}

		// block for binder account
		ContentValues cv2 = new ContentValues();
		cv2.put("title", strBindAccount);
		String number = ActivationConfig.getPhoneNumber(mContext);
		// Keeps the first three and last four characters and masks the rest, e.g. 13812345678
		// becomes 138****5678.
		String start = number.substring(0, 3);
		String end = number.substring(number.length() - 4);
		cv2.put("detail", start + "****" + end);
		list.add(cv2);

		// block for watch sn
		ContentValues cv3 = new ContentValues();
		cv3.put("title", strWatchSN);
		cv3.put("detail", ActivationConfig.getWatchSN(mContext));
		list.add(cv3);
	}

	private void setAdapter() {
		// Creates and attaches the adapter on the first call; later calls only notify it, since
		// the adapter reads the shared list directly.
		if (mAdapter == null) {
			mAdapter = new ListAdapter();
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class GetUserInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// When not linked, both fields get the disconnect text, so the placeholder rows still
			// show something.
			if (DefaultSyncManager.isConnect()) {
				IRemoteBinder binder = DefaultSyncManager.getDefault()
						.getModule("UPDATER")
						.getRemoteService("UpdaterRemoteService");
				IUpdaterRemoteService service = UpdaterRemoteServiceImpl
						.asRemoteInterface(binder);

				nickname = service.get("nickname");
				if (TextUtils.isEmpty(nickname)) {
					nickname = strQueryFailed;
				}

				try {
					// The reply is read as epoch milliseconds and -1 means no value. A null or
					// non-numeric reply throws NumberFormatException, which the catch turns into
					// the query-failed text.
					long birthdayL = Long.parseLong(service.get("birthday"));
					if (birthdayL != -1) {
						// Rendered as yyyy-MM-dd in the device's default time zone.
						birthday = DateFormat.format("yyyy-MM-dd", birthdayL)
								.toString();
					} else {
						birthday = strQueryFailed;
					}
				} catch (Exception e) {
					LogUtil.e("--- ERROR ---" + e.getMessage());
					birthday = strQueryFailed;
				}

				LogUtil.d("############ nickname:" + nickname + ", birthday:"
						+ birthday);
			} else {
				nickname = strDisconnect;
				birthday = strDisconnect;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Positions 0 and 1 are the nickname and birthday rows because this task only runs
			// when version is above 3, the same condition under which loadData put them first.
			ContentValues cv0 = (ContentValues) mAdapter.getItem(0);
			cv0.put("title", strNickname);
			cv0.put("detail", nickname);

			ContentValues cv1 = (ContentValues) mAdapter.getItem(1);
			cv1.put("title", strBirthday);
			cv1.put("detail", birthday);

			mAdapter.notifyDataSetChanged();

			super.onPostExecute(result);
		}
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates a row only when no recycled view is supplied, and keeps a ViewHolder in its
			// tag so reused rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(BindInfoActivity.this)
						.inflate(R.layout.item_bind_info, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ContentValues cv = list.get(position);
			holder.tvPrimary.setText(cv.getAsString("title"));
			holder.tvDetail.setText(cv.getAsString("detail"));
			return convertView;
		}

		final class ViewHolder {
			TextView tvPrimary;
			TextView tvDetail;

			public ViewHolder(View v) {
				tvPrimary = (TextView) v.findViewById(R.id.text_primary);
				tvDetail = (TextView) v.findViewById(R.id.text_detail);
			}

		}
	}

}
