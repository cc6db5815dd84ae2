package com.landevia.sync.activation;

import android.app.Activity;
import android.os.Bundle;

import com.landevia.sync.R;

/**
 * Shown by the launcher when no SIM is in the phone: activation needs one.
 */
public class NoSimActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_sim);
	}
}
