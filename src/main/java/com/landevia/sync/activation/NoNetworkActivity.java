package com.landevia.sync.activation;

import android.app.Activity;
import android.os.Bundle;

import com.landevia.sync.R;

/**
 * Shown by the launcher when activation is due and the phone has no network.
 */
public class NoNetworkActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_network);
	}
}
