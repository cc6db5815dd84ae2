package com.landevia.sync.ui;

import android.os.Bundle;
import android.view.View;

import com.landevia.sync.R;

/**
 * Unbinds the watch from the main screen, as the about screen's clean-bind does.
 */
public class ClearBindActivity extends CleanBindActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_bind);
		findViewById(R.id.panel_clean_bind).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			finish();
			return;
		}
		cleanBind(false);
	}
}
