/*
 * Custom two-button dialog sized to 95 percent of the window width, built through a fluent
 * Builder. The Builder collects a title, a message or custom view, button texts and listeners.
 * Create inflates the dialog_custom layout, fills the content area, and wires both buttons.
 * Default listeners dismiss the dialog, and the default Ok listener first forwards BUTTON_POSITIVE
 * to any preference linked through SetOnClick. Finish dismisses the dialog from the latest Create
 * call.
 */
package cn.solvodor.indroidsync;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.sync.R;

public class DialogCustom extends Dialog {
    private Context _context;
    private int _width;

    protected DialogCustom(Context context) {
	super(context, R.style.Dialog);
	_context = context;
	// The context must be an Activity or the cast throws ClassCastException; the width is
	// truncated, so 720 px gives 684.
	_width = (int) ((Utils.getRealWindowWidth((Activity) _context)) * 0.95);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	/* Let a touch outside the dialog cancel it */
	setCanceledOnTouchOutside(true);
	super.onCreate(savedInstanceState);
    }

    public int getWidth() {
	return _width;
    }

    public static class Builder {
	private String _leftBt;
	private String _rightBt;
	private View _contentView;
	private Context _context;
	private View.OnClickListener _leftClickListener;
	private View.OnClickListener _rightClickListener;
	private CharSequence _title;
	private CharSequence _message;
	DialogPreference _preference;
	/**
	 * Holds the dialog from the latest Create; Finish throws a NullPointerException if Create has
	 * not run yet.
	 */
	private DialogCustom _dialog;
	private boolean _isSingleButton = false;

	public static final String LOGTAG = "DialogCustom.Builder";

	public Builder(Context context) {
	    _context = context;
	}

	/**
	 * Each call builds a new dialog and replaces _dialog, so Finish only reaches the newest one.
	 */
	public DialogCustom Create() {
	    _dialog = new DialogCustom(_context);
	    final DialogCustom dialog = _dialog;
	    LayoutInflater inflater = (LayoutInflater) _context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.dialog_custom, null);
	    TextView textTitle = (TextView) layout
		    .findViewById(R.id.dialog_custom_title);
	    textTitle.setText(_title);
	    LinearLayout content = (LinearLayout) layout
		    .findViewById(R.id.dialog_custom_content);
	    // A custom view takes precedence; the message is used only when no view was set.
	    if (_contentView != null) {
		content.addView(_contentView);
	    } else {
		TextView v = new TextView(_context);
		v.setPadding(10, 10, 10, 10);
		v.setText(_message);
		content.addView(v);
	    }

	    // Single-button mode hides Ok and gives it no listener or text; the cancel button is still
	    // wired below.
	    if (_isSingleButton) {
		((Button) layout.findViewById(R.id.dialog_custom_Ok))
			.setVisibility(View.GONE);
		Log.d(LOGTAG, "_isSingleButton=" + _isSingleButton);
	    } else {
		Button btnLeft = ((Button) layout
			.findViewById(R.id.dialog_custom_Ok));
		// With no left listener given, Ok passes BUTTON_POSITIVE to the preference from
		// SetOnClick, if one is set, and then dismisses this dialog.
		View.OnClickListener leftListener = _leftClickListener;
		if (leftListener == null) {
		    leftListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (_preference != null) {
				_preference.onClick(dialog,
					DialogInterface.BUTTON_POSITIVE);
			    }
			    dialog.dismiss();
			}
		    };
		}
		btnLeft.setOnClickListener(leftListener);
		if (_leftBt != null) {
		    btnLeft.setText(_leftBt);
		}
	    }

	    Button btnRight = (Button) layout.findViewById(R.id.dialog_custom_cancel);
	    View.OnClickListener rightListener = _rightClickListener;
	    if (rightListener == null) {
		rightListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			dialog.dismiss();
		    }
		};
	    }
	    btnRight.setOnClickListener(rightListener);
	    if (_rightBt != null) {
		btnRight.setText(_rightBt);
	    }
	    // Width comes from the dialog's 95 percent value; the height wraps the content.
	    ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(_dialog.getWidth(),
		    ViewGroup.LayoutParams.WRAP_CONTENT);
	    dialog.setContentView(layout, l);
	    return dialog;
	}

	public Builder SetTitle(CharSequence title) {
	    _title = title;
	    return this;
	}

	/**
	 * A null listener means the default Ok behaviour; null text keeps the layout's label.
	 */
	public Builder SetPositiveButton(String btnText,
		View.OnClickListener clickListener) {
	    _leftBt = btnText;
	    _leftClickListener = clickListener;
	    return this;
	}

	public Builder SetNegativeButton(String btnText,
		View.OnClickListener clickListener) {
	    _rightBt = btnText;
	    _rightClickListener = clickListener;
	    return this;
	}

	/**
	 * Replaces only the listener and leaves any Ok text from SetPositiveButton.
	 */
	public Builder SetLeftButton(View.OnClickListener clickListener) {
	    _leftClickListener = clickListener;
	    return this;
	}

	public Builder SetNegativeButton(View.OnClickListener clickListener) {
	    _rightClickListener = clickListener;
	    return this;
	}

	public Builder SetMessage(CharSequence message) {
	    _message = message;
	    return this;
	}

	public Builder SetView(View view) {
	    _contentView = view;
	    return this;
	}

	public Builder SetSingleButton(boolean enable) {
	    _isSingleButton = enable;
	    return this;
	}

	public void Finish() {
	    _dialog.dismiss();
	}

	/**
	 * _preference is read when Ok is clicked, not in Create, so it can be set after Create. It
	 * matters only if Create installed the default Ok listener.
	 */
	public void SetOnClick(DialogPreference preference) {
	    _preference = preference;
	}

    }

}
