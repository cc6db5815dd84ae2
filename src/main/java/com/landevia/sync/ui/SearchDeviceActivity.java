/*
 * Drives a single search-device screen. A tap on the search button, when the default Bluetooth
 * adapter is enabled, sends a search request command through the sync manager, starts a spinning
 * light animation and arms a 20-second timeout message. Response and success broadcasts reach the
 * registered receiver, which cancels the pending timeout and posts a message to mHandler, and the
 * handler then switches the screen through setViewVisiable. If no broadcast cancels it first, the
 * timeout stops the animation and shows the fail state. The stop-ring button sends a second
 * command and goes straight to the success state.
 */
package com.landevia.sync.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.CmdProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.SystemCmds;

import com.landevia.sync.R;
import com.landevia.sync.util.ToastUtil;

import java.util.ArrayList;

public class SearchDeviceActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes for mHandler; whether MSG_TIME_OUT is still queued also tells the receiver
	 * that a search is waiting for a response.
	 */
	private static final int MSG_TIME_OUT = 0;
	private static final int MSG_SEARCH_RESPONSE = 1;
	private static final int MSG_SEARCH_SUCCESS = 2;

	private ImageView imgSearch;
	private ImageView imgStopRing;
	private ImageView imgLightAnim;
	private TextView textSearchSuccess;
	private TextView textSearchFail;
	private TextView testSearchState;
	private FrameLayout panelAnim;

	/**
	 * Screen states understood by setViewVisiable; each one decides which texts, buttons and the
	 * animation panel are shown.
	 */
	private static final int TYPE_INIT = 0;
	private static final int TYPE_SEARCHING = 1;
	private static final int TYPE_RESPONSE = 2;
	private static final int TYPE_FAIL = 3;
	private static final int TYPE_SUCCESS = 4;
	/**
	 * Built once in initAnim and reused for every search; onDestroy checks hasStarted before
	 * clearing it from the image.
	 */
	private RotateAnimation mRotateAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_device_request);
		initView();
		initAnim();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.landevia.ACTION_SEARCH_DEVICE_RESPONSE");
		filter.addAction("com.landevia.ACTION_SEARCH_DEVICE_SUCCESS");
		// Registered here and unregistered in onDestroy, so broadcasts reach the receiver only
		// while the activity exists.
		registerReceiver(mSearchResponseReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Dropping a pending timeout keeps the handler from updating views after the activity is
		// gone.
		if (mHandler.hasMessages(MSG_TIME_OUT)) {
			mHandler.removeMessages(MSG_TIME_OUT);
		}
		if (mRotateAnim.hasStarted()) {
			imgLightAnim.clearAnimation();
		}
		if (mSearchResponseReceiver != null) {
			unregisterReceiver(mSearchResponseReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initView() {
		imgSearch = (ImageView) findViewById(R.id.btn_search_watch);
		imgSearch.setOnClickListener(this);
		imgStopRing = (ImageView) findViewById(R.id.btn_stop_ring);
		imgStopRing.setOnClickListener(this);
		imgLightAnim = (ImageView) findViewById(R.id.img_light_anim);
		textSearchSuccess = (TextView) findViewById(R.id.text_search_success);
		textSearchFail = (TextView) findViewById(R.id.text_search_fail);
		testSearchState = (TextView) findViewById(R.id.text_search_state);
		panelAnim = (FrameLayout) findViewById(R.id.panel_anim);
		setViewVisiable(TYPE_INIT);
	}

	private void initAnim() {
		// One full turn about the image centre every 1500 ms, repeated without end at constant
		// speed until clearAnimation is called.
		mRotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnim.setDuration(1500);
		mRotateAnim.setRepeatCount(Animation.INFINITE);
		mRotateAnim.setRepeatMode(Animation.RESTART);
		mRotateAnim.setInterpolator(new LinearInterpolator());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_watch:
			processSearchBegin();
			break;
		case R.id.btn_stop_ring:
			processStopRing();
			break;
		}
	}

	private void processSearchBegin() {
		// With Bluetooth off, no request is sent and no timeout is armed, so the screen keeps its
		// current state.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			ToastUtil.showShortToast(this, R.string.no_connection);
		} else {

			imgLightAnim.startAnimation(mRotateAnim);

			// Disabling the search button stops a second tap from arming another timeout; the fail
			// and success states enable it again.
			setViewVisiable(TYPE_SEARCHING);
			Config config = new Config("SYSTEM");
			ArrayList<Projo> datas = new ArrayList<Projo>();
			Projo projo = new CmdProjo(SystemCmds.SEARCH_DEVICE_REQUEST);
			datas.add(projo);
			// The returned code is only logged, so a failed send still waits for the timeout.
			int result = DefaultSyncManager.getDefault().request(config, datas);
			Log.d("search", "========search request result:" + result);
			// 20 * 1000 = 20000 ms; if no response or success broadcast removes this message by
			// then, the handler shows the fail state.
			mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 20 * 1000);
		}
	}

	private void processStopRing() {
		Config config = new Config("SYSTEM");
		ArrayList<Projo> datas = new ArrayList<Projo>();
		Projo projo = new CmdProjo(SystemCmds.SEARCH_DEVICE_STOP_RING);
		datas.add(projo);
		int result = DefaultSyncManager.getDefault().request(config, datas);
		Log.d("search", "========search stop ring result:" + result);
		// No reply is awaited here: the success state is shown as soon as request returns.
		setViewVisiable(TYPE_SUCCESS);
	}

	private BroadcastReceiver mSearchResponseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("search", "receive action:" + action);
			if ("com.landevia.ACTION_SEARCH_DEVICE_RESPONSE".equals(action)) {
				// A response counts only while the timeout is still queued; once it has fired, or
				// a success has removed it, a late response is ignored.
				if (mHandler.hasMessages(MSG_TIME_OUT)) {
					mHandler.removeMessages(MSG_TIME_OUT);
					mHandler.obtainMessage(MSG_SEARCH_RESPONSE)
							.sendToTarget();
				}
			} else if ("com.landevia.ACTION_SEARCH_DEVICE_SUCCESS".equals(action)) {
				// Success is posted whether or not a timeout is pending; a pending one is dropped so
				// it cannot replace the success with the fail state.
				mHandler.removeMessages(MSG_TIME_OUT);
				mHandler.obtainMessage(MSG_SEARCH_SUCCESS).sendToTarget();
			}
		}
	};
	/**
	 * Created with the no-argument constructor while the activity is built, so it uses the main
	 * looper and every view update below runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEARCH_RESPONSE:
				setViewVisiable(TYPE_RESPONSE);
				break;
			case MSG_TIME_OUT:
				// Timeout and success stop the spinner; the response state leaves it running
				// because the search is not finished.
				imgLightAnim.clearAnimation();
				setViewVisiable(TYPE_FAIL);
				break;
			case MSG_SEARCH_SUCCESS:
				imgLightAnim.clearAnimation();
				setViewVisiable(TYPE_SUCCESS);
				break;
			}
		};
	};

	/**
	 * Every case sets the state text and the visibility of both result texts, the panel and the
	 * stop button, but imgSearch only in part: SEARCHING keeps its visibility and RESPONSE hides
	 * it while leaving it disabled.
	 */
	private void setViewVisiable(int visiableType) {
		switch (visiableType) {
		case TYPE_INIT:
			testSearchState.setText(R.string.search_state_init);
			textSearchSuccess.setVisibility(View.GONE);
			textSearchFail.setVisibility(View.GONE);
			panelAnim.setVisibility(View.VISIBLE);
			imgSearch.setEnabled(true);
			imgSearch.setVisibility(View.VISIBLE);
			imgStopRing.setVisibility(View.GONE);
			break;
		case TYPE_SEARCHING:
			testSearchState.setText(R.string.search_state_bing);
			textSearchSuccess.setVisibility(View.GONE);
			textSearchFail.setVisibility(View.GONE);
			panelAnim.setVisibility(View.VISIBLE);
			imgSearch.setEnabled(false);
			imgStopRing.setVisibility(View.GONE);
			break;
		case TYPE_RESPONSE:
			testSearchState.setText(R.string.search_state_connected);
			textSearchSuccess.setVisibility(View.GONE);
			textSearchFail.setVisibility(View.GONE);
			panelAnim.setVisibility(View.VISIBLE);
			imgSearch.setVisibility(View.GONE);
			imgStopRing.setVisibility(View.VISIBLE);
			break;
		case TYPE_FAIL:
			testSearchState.setText(R.string.search_state_failed);
			textSearchSuccess.setVisibility(View.GONE);
			textSearchFail.setVisibility(View.VISIBLE);
			// INVISIBLE hides the panel but keeps its space in the layout.
			panelAnim.setVisibility(View.INVISIBLE);
			imgSearch.setVisibility(View.VISIBLE);
			imgSearch.setEnabled(true);
			imgStopRing.setVisibility(View.GONE);
			break;
		case TYPE_SUCCESS:
			testSearchState.setText(R.string.search_state_success);
			textSearchSuccess.setVisibility(View.VISIBLE);
			textSearchFail.setVisibility(View.GONE);
			panelAnim.setVisibility(View.INVISIBLE);
			imgSearch.setVisibility(View.VISIBLE);
			imgSearch.setEnabled(true);
			imgStopRing.setVisibility(View.GONE);
			break;
		}
	}
}
