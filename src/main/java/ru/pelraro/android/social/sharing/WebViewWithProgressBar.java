/*
 * A WebView that can drive an attached ProgressBar. Callers attach a bar with setProgressBar and
 * then forward progress values and visibility changes to it; until a bar is attached, both
 * forwarding methods do nothing.
 */
package ru.pelraro.android.social.sharing;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WebViewWithProgressBar extends WebView {
	private ProgressBar progressBar;
	
	public WebViewWithProgressBar(Context context) {
		super(context);
	}
	
	public WebViewWithProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WebViewWithProgressBar(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}
	
	public WebViewWithProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setProgressBar(ProgressBar progressbar) {
		progressBar = progressbar;
	}
	
	/**
	 * The value is passed through unchanged, and ProgressBar clamps it to its own range, so 150
	 * with a max of 100 shows a full bar.
	 */
	public void setProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}
	
	/**
	 * Expects the View visibility constants VISIBLE, INVISIBLE or GONE.
	 */
	public void setVisibilityForProgressBar(int visibility) {
		if (progressBar != null) {
			progressBar.setVisibility(visibility);
		}
	}
}
