/*
 * A LinearLayout that can shut its children off from touch: while touchable is false it intercepts
 * every event, so no child receives any part of a gesture.
 */
package ru.pelraro.android.torg.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class BlockedLayout extends LinearLayout {
	
	private boolean isTouchable = true;
	
	public BlockedLayout(Context context) {
		super(context);
	}

	public BlockedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isTouchable) {
			return super.onInterceptTouchEvent(ev);
		}else {
			// Claiming the event keeps the child views from receiving it.
			return true;
		}
	}

	public boolean isTouchable() {
		return isTouchable;
	}

	public void setTouchable(boolean isTouchable) {
		this.isTouchable = isTouchable;
	}
}
