/*
 * Edits one of four stored quick-feedback replies, chosen by the intent's "position" extra.
 * initView loads that slot's text into the field, and saveMsg writes the edited text back to the
 * same slot before finishing the screen.
 */
package com.landevia.sync.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.landevia.sync.R;
import com.landevia.sync.cfg.QuickFeedBackConfig;

public class MsgQuickFeedbackEditActivity extends BaseActivity implements
		View.OnClickListener {

	private int flag = 1;
	private EditText editFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_quick_feedback_edit);
		Intent intent = getIntent();
		if (intent != null) {
			// Falls back to slot 1 when the extra is missing.
			flag = intent.getIntExtra("position", 1);
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_ok).setOnClickListener(this);
		editFeedback = (EditText) findViewById(R.id.edit_feedback);

		switch (flag) {
		case 1:
			editFeedback.setText(QuickFeedBackConfig
					.getResponse1(this));
			break;
		case 2:
			editFeedback.setText(QuickFeedBackConfig
					.getResponse2(this));
			break;
		case 3:
			editFeedback.setText(QuickFeedBackConfig
					.getResponse3(this));
			break;
		case 4:
			editFeedback.setText(QuickFeedBackConfig
					.getResponse4(this));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			saveMsg();
			break;
		}
	}

	private void saveMsg() {
		String content = editFeedback.getText().toString();
		// A flag outside 1 to 4 stores nothing here, but the screen still finishes; initView
		// likewise leaves the field as the layout built it.
		switch (flag) {
		case 1:
			QuickFeedBackConfig.saveResponse1(this, content);
			break;
		case 2:
			QuickFeedBackConfig.saveResponse2(this, content);
			break;
		case 3:
			QuickFeedBackConfig.saveResponse3(this, content);
			break;
		case 4:
			QuickFeedBackConfig.saveResponse4(this, content);
			break;
		}

		finish();
	}
}
