/*
 * Maps touches to int values linearly between the absolute bounds. A touch down picks the nearer
 * thumb, and moves keep that thumb between the other thumb and the bounds. Each change goes
 * through changed, which redraws the bar and tells the single listener.
 */
package ru.pelraro.android.torg.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range of whole numbers between a minimum and a maximum.
 * Listeners hear of the values while a thumb is dragged, and once it is let go or a value is set.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);

		void onFinished(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final float THUMB_RADIUS = 12f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int absoluteMin;
	/**
	 * Until set is called, the bar spans 0 to 100 with the whole range selected.
	 */
	private int absoluteMax = 100;
	private int selectedMin;
	private int selectedMax = 100;
	private boolean notifyWhileDragging;
	/**
	 * Null when no thumb is held, true for the lower thumb and false for the upper one; onDraw
	 * also uses it to colour the held thumb.
	 */
	private Boolean draggingMin;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void set(int min, int max, Context context) {
		absoluteMin = min;
		// A max below min is raised to min, so set(10, 5) leaves the single value 10; both thumbs
		// go to the ends and the listener is not told.
		absoluteMax = Math.max(min, max);
		selectedMin = absoluteMin;
		selectedMax = absoluteMax;
		invalidate();
	}

	public void setNotifyWhileDragging(boolean notifyWhileDragging) {
		this.notifyWhileDragging = notifyWhileDragging;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public void setSelectedMinValue(T value, boolean notify) {
		// Clamped between the absolute minimum and the upper thumb: with bounds 0..100 and the
		// upper thumb at 60, 80 becomes 60 and -5 becomes 0. onFinished fires even when notify is
		// false.
		selectedMin = Math.max(absoluteMin, Math.min(value.intValue(), selectedMax));
		changed(notify, true);
	}

	public void setSelectedMaxValue(T value, boolean notify) {
		selectedMax = Math.min(absoluteMax, Math.max(value.intValue(), selectedMin));
		changed(notify, true);
	}

	@SuppressWarnings("unchecked")
	private void changed(boolean notify, boolean finished) {
		invalidate();
		if (listener != null) {
			// The listener always gets Integer objects, cast to T.
			T min = (T) Integer.valueOf(selectedMin);
			T max = (T) Integer.valueOf(selectedMax);
			if (notify) {
				listener.onRangeSeekBarValuesChanged(this, min, max);
			}
			if (finished) {
				listener.onFinished(this, min, max);
			}
		}
	}

	private float toX(int value) {
		float width = getWidth() - 2 * THUMB_RADIUS;
		// Equal bounds put every value at the left end; e.g. a width of 224 leaves a 200 px track,
		// so 50 of 0..100 lands at 12 + 100 = 112.
		return THUMB_RADIUS + (absoluteMax == absoluteMin ? 0 : width * (value - absoluteMin) / (absoluteMax - absoluteMin));
	}

	private int toValue(float x) {
		float width = getWidth() - 2 * THUMB_RADIUS;
		// The share is clamped to 0..1 so that touches past either end map to the bounds; on that
		// bar, x = 112 gives 0.5 and so the value 50.
		float share = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - THUMB_RADIUS) / width));
		return Math.round(absoluteMin + share * (absoluteMax - absoluteMin));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width defaults to 200 px when the parent leaves it open; the height is always three
		// radii, 36 px.
		setMeasuredDimension(getDefaultSize(200, widthMeasureSpec), (int) (THUMB_RADIUS * 3));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(4);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(THUMB_RADIUS, y, getWidth() - THUMB_RADIUS, y, paint);
		paint.setColor(Color.rgb(40, 110, 200));
		canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
		paint.setColor(Boolean.TRUE.equals(draggingMin) ? Color.rgb(245, 140, 20) : Color.rgb(40, 110, 200));
		canvas.drawCircle(toX(selectedMin), y, THUMB_RADIUS, paint);
		paint.setColor(Boolean.FALSE.equals(draggingMin) ? Color.rgb(245, 140, 20) : Color.rgb(40, 110, 200));
		canvas.drawCircle(toX(selectedMax), y, THUMB_RADIUS, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken; on a tie, such as both thumbs on one value, the lower
			// thumb wins.
			draggingMin = Math.abs(event.getX() - toX(selectedMin)) <= Math.abs(event.getX() - toX(selectedMax));
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through: the thumb moves to where it is touched
		case MotionEvent.ACTION_MOVE:
			// A move that follows no down on this view is ignored.
			if (draggingMin != null) {
				int value = toValue(event.getX());
				if (draggingMin) {
					// Stops each thumb at the other, so the lower thumb never passes the upper
					// one.
					selectedMin = Math.min(value, selectedMax);
				} else {
					selectedMax = Math.max(value, selectedMin);
				}
				changed(notifyWhileDragging, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			draggingMin = null;
			// Release and cancel always send onFinished, but never a values-changed call.
			changed(false, true);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
