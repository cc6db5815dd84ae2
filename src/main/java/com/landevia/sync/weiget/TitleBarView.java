/*
 * Builds the title bar by merging the view_title_bar layout into this LinearLayout. The
 * constructor reads the title and the back button's visibility from the XML attributes once. After
 * that, setTitleText can replace the title.
 */
package com.landevia.sync.weiget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.sync.R;

/**
 * The screens' title bar: a title (attribute bar_text) and a back button (attribute bar_btn_back,
 * shown unless false) that finishes the screen it sits on.
 */
public class TitleBarView extends LinearLayout {
	private TextView mTitle;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing attachToRoot as true makes the inflated children part of this view, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
		mTitle = (TextView) findViewById(R.id.text_title);
		View back = findViewById(R.id.btn_back);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.titlebar);
		mTitle.setText(a.getString(R.styleable.titlebar_bar_text));
		// When the attribute is absent, the default of true keeps the button visible. GONE also
		// gives up the button's space.
		back.setVisibility(a.getBoolean(R.styleable.titlebar_bar_btn_back, true) ? VISIBLE : GONE);
		// The TypedArray must be recycled once it has been read, and must not be used afterwards.
		a.recycle();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In a context that is not an Activity, the click does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	public void setTitleText(int resId) {
		mTitle.setText(resId);
	}

	public void setTitleText(String text) {
		mTitle.setText(text);
	}
}
