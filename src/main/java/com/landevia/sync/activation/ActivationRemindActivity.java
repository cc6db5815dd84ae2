/*
 * Shows a reminder to bind a watch, with a promotional image stretched to the screen width. The
 * bind button checks the SIM through PhoneUtils. A foreign SIM opens ForeignSimActivity; otherwise
 * ActivationActivity opens with the domestic-SIM action. Either way this screen then closes.
 * Tapping the image opens a web page in a browser, and a dialog appears if no app can handle it.
 */
package com.landevia.sync.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.landevia.sync.R;
import com.landevia.sync.activation.util.PhoneUtils;
import com.landevia.sync.util.LogUtil;

public class ActivationRemindActivity extends Activity implements
		View.OnClickListener {
	private ImageView imgLearnWatch;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activation_remind);        
        DisplayMetrics metrics = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        findViewById(R.id.btn_bind_immediately).setOnClickListener(this);
        imgLearnWatch = (ImageView) findViewById(R.id.img_know_geak_watch);
        imgLearnWatch.setOnClickListener(this);
        
        Bitmap oldBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.img_activation_learn_watch);
		
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        // The same factor is used on both axes, so the aspect ratio is kept. For example, a
        // 1080-pixel screen and a 720-pixel-wide bitmap give a scale of 1.5, and a 720x400 image
        // becomes 1080x600.
        float scale = (float) screenWidth / width;

        Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
        
		// The source rectangle covers the whole bitmap, so only the matrix changes its size.
		// Passing true turns on filtering for smoother scaling.
		Bitmap resizedBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,width, height, matrix, true);
        imgLearnWatch.setImageBitmap(resizedBitmap);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind_immediately:
			bindWatch();
			break;

		case R.id.img_know_geak_watch:
			learnGeakWatch();
			break;
			
		default:
			break;
		}		
	}

	private void learnGeakWatch() {
		try {
			Uri uri = Uri
					.parse("http://m.vendor.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			LogUtil.e("--- ERROR ---" + e.getMessage());
			showAcNotFoundTip();
		}	
	}

	private void showAcNotFoundTip() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.tip);
		builder.setMessage(R.string.need_borwser);
		// A null listener means OK only dismisses the dialog.
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
	
	private void bindWatch() {
		boolean isForeign = PhoneUtils.isForeignSim(this);
        LogUtil.d("--isForeign===>"+isForeign);
        
		if (isForeign) {
			startActivity(new Intent(this, ForeignSimActivity.class));
		} else {
			Intent intent = new Intent();
			// This action string marks the domestic-SIM path, matching the
			// "action_activation_foreign_sim" action that ForeignSimActivity sends to the same
			// class.
			intent.setAction("action_activation_china_sim");
			intent.setClass(this, ActivationActivity.class);
			startActivity(intent);
		}
		
		// Finishing after either start keeps Back from returning to this reminder.
		finish();
	}
}
