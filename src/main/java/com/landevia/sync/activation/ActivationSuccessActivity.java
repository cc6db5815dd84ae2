package com.landevia.sync.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landevia.sync.R;
import com.landevia.sync.ui.PrimaryActivity;

/**
 * Shown once the watch is bound: set the watch up now (nickname, city, height and weight) or
 * start using it.
 */
public class ActivationSuccessActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation_success);
		findViewById(R.id.btn_watch_setting).setOnClickListener(this);
		findViewById(R.id.btn_use_now).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_watch_setting:
			startActivity(new Intent(this, SetNickNameActivity.class));
			break;
		case R.id.btn_use_now:
			startActivity(new Intent(this, PrimaryActivity.class));
			break;
		default:
			return;
		}
		finish();
	}
}
