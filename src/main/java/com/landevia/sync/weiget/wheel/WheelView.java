/*
 * Draws three rows from a NumericWheelAdapter, each one third of the view's height, with centred
 * text: black in the middle row and grey in the others. Touch input changes only mCurrentItem,
 * through setCurrentItem, which wraps or clamps the index and then redraws. onDraw reads only that
 * index, so the wheel never shows a partial offset between items.
 */
package com.landevia.sync.weiget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of items: the current one in the middle, its neighbours above and below.
 * Dragging turns it one item per row height; a tap above or below the middle steps by one. A
 * cyclic wheel runs on from the last item to the first.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 3;

	private NumericWheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownY;
	private float mLastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (mCyclic) {
			// Java's % keeps the sign of the left operand, so adding count and taking % again
			// wraps negative values. With 10 items, -1 becomes ((-1 % 10) + 10) % 10 = 9.
			index = ((index % count) + count) % count;
		} else {
			// A non-cyclic wheel clamps instead: with 10 items, 12 becomes 9 and -3 becomes 0.
			index = Math.max(0, Math.min(count - 1, index));
		}
		mCurrentItem = index;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	private float rowHeight() {
		// Before layout the height is 0. The floor of 1 keeps the touch calculations from dividing
		// by zero.
		return Math.max(getHeight() / (float) VISIBLE_ITEMS, 1f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A row is twice the text size, so the wanted size is two rows wide and three rows tall.
		// resolveSize lets the parent's measure spec override this.
		int row = (int) (mPaint.getTextSize() * 2);
		setMeasuredDimension(resolveSize(row * 2, widthMeasureSpec),
				resolveSize(row * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null) {
			return;
		}
		float row = rowHeight();
		int count = mAdapter.getItemsCount();
		for (int i = -1; i <= 1; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i+1 spans row*(i+1) to row*(i+2). Because ascent is negative, subtracting half
			// of descent plus ascent centres the glyphs on the middle of the row.
			float y = row * (i + 1) + row / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(mAdapter.getItem(index), getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging down brings the items above into the middle.
			int steps = (int) ((mLastY - event.getY()) / rowHeight());
			// The cast to int truncates toward zero, so movement of less than one row height
			// produces no step. With 100-pixel rows, a 250-pixel upward drag gives 2 steps
			// forward.
			if (steps != 0) {
				setCurrentItem(mCurrentItem + steps);
				// Only the consumed distance is taken off mLastY, so in that example the remaining
				// 50 pixels carry over into the next move.
				mLastY -= steps * rowHeight();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A release within a quarter row of the press counts as a tap. Longer gestures have
			// already been handled as drags.
			if (Math.abs(event.getY() - mDownY) < rowHeight() / 4) {
				float row = rowHeight();
				// A tap in the top row steps back and a tap in the bottom row steps forward. A tap
				// in the middle row changes nothing.
				if (event.getY() < row) {
					setCurrentItem(mCurrentItem - 1);
				} else if (event.getY() > row * 2) {
					setCurrentItem(mCurrentItem + 1);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
