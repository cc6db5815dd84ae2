package cn.solvodor.indroidsync.photo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The loading dialog of the photo screens. Cancelling it (back key) tells the StopListener to
 * stop, when one is set.
 */
public class FileProgressDialog extends Dialog {
	private StopListener stopListener;

	public FileProgressDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (stopListener != null) {
					stopListener.setStop(true);
				}
			}
		});
	}

	public void setStopListener(StopListener stopListener) {
		this.stopListener = stopListener;
	}
}
