/*
 * AlertDialog subclass whose constructors pass straight to the platform ones. ShareDialog uses the
 * theme constructor to apply its animation style.
 */
package ru.pelraro.android.sharedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class StyleableDialog extends AlertDialog {

	protected StyleableDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public StyleableDialog(Context context, int theme) {
		super(context, theme);
	}

	protected StyleableDialog(Context context) {
		super(context);
	}

}
