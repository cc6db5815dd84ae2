package com.landevia.sync.activation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landevia.sync.R;
import com.landevia.sync.util.LogUtil;

public class ActivationFailedActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_activation_failed);
		
		// A missing "code" extra gives -1, which matches no case below, so the detail text is
		// hidden.
		int code = getIntent().getIntExtra("code", -1);
		LogUtil.d("--- code ---" + code);
		
		TextView textError=(TextView) findViewById(R.id.text_activation_error_detail);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		// Only the listed codes get a message. Any other code hides the detail view instead of
		// leaving it blank.
		switch (code) {
		case -10801101:
			textError.setText("需要输入手机号码");
			break;
		case -10801006:
			textError.setText("发送短信失败");
			break;
		case -10801005:
			textError.setText("没有自动登陆标识");
			break;
		case 201301:
			textError.setText("快速登录失败");
			break;
		case 201302:
			textError.setText("自定义登陆失败");	
			break;
		case 201303:
			textError.setText("App server验证失败");
			break;
		case 201304:
			textError.setText("App server访问失败");
			break;
			
		case 201305:
			textError.setText("验证码为空");
			break;
		default:			
			textError.setVisibility(View.GONE);;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		default:
			break;
		}
	}
}
