/*
 * Subclasses the stock Button with no added behaviour, keeping the context and
 * context-plus-attributes constructors.
 */
package cn.solvodor.indroidsync.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BarButton extends Button {

	public BarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarButton(Context context) {
		super(context);
	}

}
