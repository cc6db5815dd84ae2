/*
 * Replaces DialogPreference's built-in dialog with a DialogCustom that shows the dialog title, or
 * the preference title if that is null, along with the dialog message, and registers this
 * preference as its click listener.
 */
package cn.solvodor.indroidsync;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A yes/no preference whose dialog is a DialogCustom: its Ok reaches onClick with
 * BUTTON_POSITIVE.
 */
public class SyncYesNoPreference extends DialogPreference {

	public SyncYesNoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SyncYesNoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncYesNoPreference(Context context) {
		// Passes null attributes, so only defaults apply.
		super(context, null);
	}

	@Override
	protected void showDialog(Bundle state) {
		DialogCustom.Builder builder = new DialogCustom.Builder(getContext());
		builder.SetTitle(getDialogTitle() != null ? getDialogTitle() : getTitle());
		builder.SetMessage(getDialogMessage());
		builder.SetOnClick(this);
		builder.Create().show();
	}
}
