/*
 * A TextView that, once setResizable is called, shrinks its font on the next layout until the text
 * fits the view's width. setResizable appends a U+2060 word joiner and raises a flag. onLayout
 * clears the flag, records the size and calls resize, which lowers the size by 1 px at a time,
 * stopping at the minimum, and then strips the appended character.
 */
package ru.pelraro.android.torg.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TorgTextView extends TextView {
	private int minTextHeight;
	int parentWidth = -1;
	boolean resizable = false;
	int parentHeight = -1;

	public TorgTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TorgTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TorgTextView(final Context context) {
		super(context);
		init();
	}

	public void init() {
		// The minimum is 14 dp in pixels, for example 480 * 14 / 160 = 42 px at 480 dpi.
		minTextHeight = getContext().getResources().getDisplayMetrics().densityDpi * 14 / 160;
	}

	private void resize() {
		final CharSequence text = getText();
		float currentWidth;
		TextPaint textPaint = getPaint();
		while ((currentWidth = textPaint.measureText(text.toString())) >= parentWidth
				&& getTextSize() > minTextHeight) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
		}
		// Removes the character appended by setResizable.
		setText(getText().subSequence(0, getText().length() - 1));
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable() {
		setText(getText().toString() + "\u2060");
		this.resizable = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (resizable) {
			// The flag is cleared before resize, so the relayout caused by setText does not shrink
			// the text again.
			resizable = false;
			parentWidth = right - left;
			parentHeight = bottom - top;
			resize();
		}
	}
}
