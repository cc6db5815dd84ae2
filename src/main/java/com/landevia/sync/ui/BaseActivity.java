/*
 * Pushes each activity onto the ExitUtil singleton when created and pops it when destroyed, so
 * subclasses must call super in both methods.
 */
package com.landevia.sync.ui;

import android.app.Activity;
import android.os.Bundle;

import com.landevia.sync.util.ExitUtil;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitUtil.getInstance().pushActivity(this);
	}
	@Override
	protected void onDestroy() {
		ExitUtil.getInstance().popActivity(this);
		super.onDestroy();
	}
}
