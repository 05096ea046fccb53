/*
 * Animates a view's layout height between 0 and a target height, growing or shrinking. On each
 * frame it writes the new height into the view's LayoutParams and requests layout. The constructor
 * collapses the view at once, and a gone view is made visible on the first frame.
 */
package ru.pelraro.android.sharedialog;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SizeAnimation extends Animation {
	
	private View view;
	private boolean isIncreasing;
	private int fromWidth, toWidth;
	private int fromHeight, toHeight;

	public SizeAnimation(View view, boolean isIncreasing, int height) {
		this.view = view;
		this.isIncreasing = isIncreasing;
		
		fromHeight = 0;
		toHeight = height;
		
		// Collapses the view immediately, so it starts at 0 height before the animation runs.
		view.getLayoutParams().height = 0;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if(view.getVisibility() == View.GONE)
			view.setVisibility(View.VISIBLE);
		
		float factor = interpolatedTime;
		// Shrinking reverses the progress, so the height runs from the target down to 0.
		if(!isIncreasing)
			factor = 1 - interpolatedTime;
			
		int actualHeight = (int) (fromHeight + (toHeight - fromHeight) * factor); 
		
		// Odd heights are rounded up to even; for example 37 becomes 38.
		if(actualHeight % 2 == 1) actualHeight++;
		
		view.getLayoutParams().height = actualHeight;
		view.requestLayout();
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
	        int parentHeight) {
	    super.initialize(width, height, parentWidth, parentHeight);
	}
	
	/**
	 * Reports that the animation changes the view's bounds.
	 */
	@Override
	public boolean willChangeBounds() {
	    return true;
	}

}
