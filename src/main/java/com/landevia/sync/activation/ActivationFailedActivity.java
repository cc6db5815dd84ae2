/*
 * Shows the reason an activation attempt failed. It reads an integer "code" from the starting
 * intent and maps each known CodeConsts value to a fixed Chinese message in the detail text. Any
 * other value hides that text view. The cancel button just closes the screen.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landevia.sync.R;
import com.landevia.sync.activation.cfg.CodeConsts;
import com.landevia.sync.util.LogUtil;

public class ActivationFailedActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_activation_failed);
		
		// When the intent carries no "code" extra, getIntExtra gives -1.
		int code = getIntent().getIntExtra("code", -1);
		LogUtil.d("--- code ---" + code);
		
		TextView textError=(TextView) findViewById(R.id.text_activation_error_detail);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		// Each case label must be a compile-time constant, so every CodeConsts value used here is
		// a static final int.
		switch (code) {
		case CodeConsts.CODE_NEED_INPUT_PHONE_NUMBER:
			textError.setText("需要输入手机号码");
			break;
		case CodeConsts.CODE_CAN_NOT_SEND_SMS:
			textError.setText("发送短信失败");
			break;
		case CodeConsts.CODE_NO_AUTO_LOGIN_FLAG:
			textError.setText("没有自动登陆标识");
			break;
		case CodeConsts.CODE_FAST_LOGIN_DEFAULT:
			textError.setText("快速登录失败");
			break;
		case CodeConsts.CODE_CUSTOM_LOGIN_DEFAULT:
			textError.setText("自定义登陆失败");	
			break;
		case CodeConsts.CODE_APP_SERVER_CHECK_DEFAULT:
			textError.setText("App server验证失败");
			break;
		case CodeConsts.CODE_APP_SERVER_CHECK_ERROR:
			textError.setText("App server访问失败");
			break;
			
		case CodeConsts.CODE_VALIDATE_CODE_NULL:
			textError.setText("验证码为空");
			break;
		// Unmatched codes, including the -1 default, hide the detail view rather than leaving an
		// empty message on screen.
		default:			
			textError.setVisibility(View.GONE);;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Finishing returns the user to whatever activity sits below this one in the back
			// stack.
			finish();
			break;

		default:
			break;
		}
	}
}
