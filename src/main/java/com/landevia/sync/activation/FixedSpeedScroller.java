package com.landevia.sync.activation;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller that takes the same time for every scroll, so the intro pages slide at one speed.
 */
public class FixedSpeedScroller extends Scroller {
	private static final int DURATION = 600;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
