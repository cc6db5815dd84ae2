/*
 * Builds one white-text close button placed in a FrameLayout's top right corner, and forwards its
 * clicks to the Listener set last; getView gives the button for the caller to add.
 */
package cn.solvodor.indroidsync.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.landevia.sync.R;

/**
 * The preview window's controls: a close button in its top right corner.
 */
public class ControlPanel {
	public interface Listener {
		void onClosePreviewWindow();
	}

	private final Button mClose;
	private Listener mListener;

	public ControlPanel(Context context) {
		mClose = new Button(context);
		mClose.setText(R.string.close);
		mClose.setTextColor(Color.WHITE);
		mClose.setBackgroundResource(R.drawable.camera_close_preview_window);
		// The gravity in these params only works when the button's parent is a FrameLayout.
		mClose.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before setListener, or after it was given null, does nothing.
				if (mListener != null) {
					mListener.onClosePreviewWindow();
				}
			}
		});
	}

	public View getView() {
		return mClose;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}
}
