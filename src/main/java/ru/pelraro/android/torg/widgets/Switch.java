package ru.pelraro.android.torg.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the screens.
 */
public class Switch extends android.widget.Switch {

	/**
	 * The two-argument constructor lets the layout inflater build this view from XML.
	 */
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
