/*
 * Home screen shown while no watch is bound. The bind entry opens SearchWatchActivity and closes
 * this screen, and every other entry wired in initView only shows a short "not bound" toast.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.sync.R;
import com.landevia.sync.util.ToastUtil;

public class SearchWatchMainActivity extends Activity implements View.OnClickListener{
	
	private TextView blNameText;
	private ImageView switchConnect;
	
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_watch_main);
		
		initView();
	}
	
	private void initView(){
	    
	    Log.v("bindphone","open searchwatchactivity");
		blNameText = (TextView) findViewById(R.id.text_bl_name);
		switchConnect = (ImageView) findViewById(R.id.switch_connect);
		switchConnect.setOnClickListener(this);
		
		findViewById(R.id.primary_file_manage).setOnClickListener(this);
		findViewById(R.id.primary_sync).setOnClickListener(this);
		findViewById(R.id.primary_app_store).setOnClickListener(this);
		findViewById(R.id.primary_setting).setOnClickListener(this);
		findViewById(R.id.primary_bind).setOnClickListener(this);
		findViewById(R.id.primary_search_watch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every id wired in initView except primary_bind leads to the same toast.
		switch (v.getId()) {
		case R.id.switch_connect:
			showToast();
			break;
		case R.id.primary_sync:
			showToast();
			break;
		case R.id.primary_app_store:
			showToast();
			break;
		case R.id.primary_setting:
			showToast();
			break;
		case R.id.primary_search_watch:
			showToast();
			break;

		case R.id.primary_file_manage:
			showToast();
			break;
		case R.id.primary_bind:
	          Log.v("bindphone","open searchwatchactivity");   

			startActivity(new Intent(this,SearchWatchActivity.class));
			// Closing this screen means pressing back on the search screen does not return here.
			finish();
			break;

		default:
			break;
		}
	}
	
	private void showToast(){
		ToastUtil.showShortToast(SearchWatchMainActivity.this, R.string.not_bind_tip);
	}
}
