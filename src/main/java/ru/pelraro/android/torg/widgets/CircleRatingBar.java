/*
 * Draws a RatingBar as a row of circles: grey circles for all getNumStars positions, then a
 * coloured circle for each whole point of the rating, then one more coloured circle cut to the
 * rating's fractional part through the drawable's level. The constructors and setType pick the
 * coloured drawable, and the constructors fix the step between circles. setRating derives the
 * partial level, and onMeasure sizes the view from the coloured drawable and the step.
 */
package ru.pelraro.android.torg.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RatingBar;

import ru.pelraro.android.torg.R;

public class CircleRatingBar extends RatingBar {

	private Drawable defaultDrawable;
	private Drawable activeDrawable;
	
	public static final int TYPE_ORANGE = 0;
	public static final int TYPE_BLUE = 1;
	
	/**
	 * Distance from one circle's left edge to the next: the circle's intrinsic width plus a gap, 2
	 * px unless the styled attribute sets it.
	 */
	private float starsPadding;
	/**
	 * Drawable level for the partial circle, 0 to 10000, kept in step with the rating by
	 * setRating.
	 */
	private int level;
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The partial circle drawn at the end of the previous pass leaves a lower level behind, so
		// full coverage is restored before the whole circles are drawn.
		activeDrawable.setLevel(10000);

		int padding = 0;
		for (int i = 0; i < getNumStars(); i++) {
			defaultDrawable.draw(canvas);
			canvas.translate(starsPadding, 0f);
			padding+=starsPadding;
		}
		// Moves back to the first position so the coloured circles are drawn over the grey ones.
		canvas.translate(-padding, 0f);
		
		int fullStarsCount = (int) Math.floor(getRating());		
		for (int i = 0; i < fullStarsCount; i++) {
			activeDrawable.draw(canvas);
			canvas.translate(starsPadding, 0f);
		}
		
		// Any fractional part counts, not only a half: a rating of 2.3 draws two full circles, and
		// the canvas, already at the third position, gets one at level 3000.
		boolean isHalfStar = getRating() - fullStarsCount > 0;
		if (isHalfStar) {
			activeDrawable.setLevel(level);
			activeDrawable.draw(canvas);
		}
	}

	public CircleRatingBar(Context context) {
		super(context);		
		
		defaultDrawable = context.getResources().getDrawable(R.drawable.rating_circle_grey);
		defaultDrawable.setBounds(0, 0, defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
		defaultDrawable.setLevel(10000);
		// The one-argument form always uses the blue circle and a 2 px gap.
		starsPadding = defaultDrawable.getIntrinsicWidth() + 2;
		
		activeDrawable = getResources().getDrawable(R.drawable.rating_circle_blue);
		activeDrawable.setLevel(10000);
		activeDrawable.setBounds(0, 0, activeDrawable.getIntrinsicWidth(), activeDrawable.getIntrinsicHeight());
	}

	public CircleRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleRatingBar);
		// Index 0 of the styleable picks the colour: TYPE_ORANGE, which is also the default, or
		// any other value for blue.
		int intType = a.getInteger(0, TYPE_ORANGE);
		activeDrawable = ((intType == TYPE_ORANGE) ? 
				getResources().getDrawable(R.drawable.rating_circle_orange):
				getResources().getDrawable(R.drawable.rating_circle_blue));
		
		activeDrawable.setLevel(10000);
		activeDrawable.setBounds(0, 0, activeDrawable.getIntrinsicWidth(), activeDrawable.getIntrinsicHeight());
		
		// Index 1 is the gap, resolved by getDimension and defaulting to 2; the coloured circle's
		// width is added to form the step.
		starsPadding = a.getDimension(1, 2) + activeDrawable.getIntrinsicWidth();
		
		a.recycle();

		defaultDrawable = context.getResources().getDrawable(R.drawable.rating_circle_grey);
		defaultDrawable.setBounds(0, 0, defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
		defaultDrawable.setLevel(10000);

		
	}
	
	public CircleRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleRatingBar, defStyle, 0);
		int intType = a.getInteger(0, TYPE_ORANGE);
		activeDrawable = ((intType == TYPE_ORANGE) ? 
				getResources().getDrawable(R.drawable.rating_circle_orange):
				getResources().getDrawable(R.drawable.rating_circle_blue));
		activeDrawable.setLevel(10000);
		activeDrawable.setBounds(0, 0, activeDrawable.getIntrinsicWidth(), activeDrawable.getIntrinsicHeight());
		
		starsPadding = a.getDimension(1, 2) + activeDrawable.getIntrinsicWidth();
		
		a.recycle();

		defaultDrawable = context.getResources().getDrawable(R.drawable.rating_circle_grey);
		defaultDrawable.setBounds(0, 0, defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
		defaultDrawable.setLevel(10000);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dw = activeDrawable == null ? 0 : activeDrawable.getIntrinsicWidth();
		int dh = activeDrawable == null ? 0 : activeDrawable.getIntrinsicHeight();

		// Width is one circle plus n-1 steps, as each step already holds a circle's width, e.g. 5
		// circles 20 px wide with a step of 22 give 20 + 88 = 108.
		dw = resolveSize(dw + (int)starsPadding*(getNumStars()-1), widthMeasureSpec);
		dh = resolveSize(dh, heightMeasureSpec);
		setMeasuredDimension(dw, dh);
	}
	
	/**
	 * Swaps only the coloured drawable; the step stays as the constructor set it.
	 */
	public void setType(int intType){
		activeDrawable = ((intType == TYPE_ORANGE) ? 
				getResources().getDrawable(R.drawable.rating_circle_orange):
				getResources().getDrawable(R.drawable.rating_circle_blue));
		
		activeDrawable.setLevel(10000);
		activeDrawable.setBounds(0, 0, activeDrawable.getIntrinsicWidth(), activeDrawable.getIntrinsicHeight());
	}
	
	@Override
	public void setRating(float rating) {
		super.setRating(rating);
		// Stores the fractional part scaled to the level range, e.g. 3.75 gives 7500, for onDraw's
		// last circle.
		level = (int) ((rating - Math.floor(rating)) * 10000);
	}
}
