/*
 * Extends Gallery to draw a row of dots under its items, with the dot of the current item in
 * orange, and can step through the items on its own. A daemon Timer posts the next index every
 * four seconds to a Handler, which either fakes a leftward fling or, on wrap-around, selects item
 * 0. The selection listener, the handler and dispatchDraw share currentPic. onTouchEvent resets
 * and onScroll sums the drag distance that onFling uses to cap fling speed. onMeasure places the
 * dots only after nonzero radius and distance have been set.
 */
package ru.pelraro.android.torg.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Представяет собой модифицированную версию Gallery.
 * 
 * Умеет рисовать под каждой из карт индиктор в виде точек, и намигривать текущую точку.
 * Также, требуемое ускорение после "броска" задается через код (через значение переменной mDeceleration).
 * 
 */
public class PointsGallery extends Gallery {

	private int bottom;
	private int right;
	private int left;
	private int bottomPointPadding;
	private int pointDistance;
	private int pointRadius;
	private int leftBorder;
	private int currentPic;
	private Paint paint;
	/**
	 * A new Timer is made on each startGalleryAnimation call; stopGalleryAnimation cancels only
	 * the latest one.
	 */
	Timer timer;

	/**
	 * Deceleration in pixels per second squared, used in onFling to turn a distance into a top
	 * speed.
	 */
	private float mDeceleration;
	/**
	 * Horizontal scroll summed since the last ACTION_DOWN.
	 */
	private float mDistanceX;

	public PointsGallery(Context context) {
		super(context);
		pointDistance = 0;
		pointRadius = 0;
		initialize(context);
	}

	public PointsGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointDistance = 0;
		pointRadius = 0;
		initialize(context);
	}

	public PointsGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pointDistance = 0;
		pointRadius = 0;
		initialize(context);
	}
	
	/**
	 * Запускаем анимацию автоматического переключения между фотографиями
	 */
	public void startGalleryAnimation() {
		timer = new Timer(true);
		// Runs on the timer's background thread, so it only works out the next index and passes it
		// to handler. The first run comes after 4000 ms and then one every 4000 ms. With 3 items
		// and currentPic 2, arg1 becomes 0.
		timer.schedule(new TimerTask() {
			public void run() {				
				if (currentPic < getAdapter().getCount()-1) {
					Message message = new Message();
					message.arg1 = currentPic+1;												
					handler.sendMessage(message);
				}
				else {
					Message message = new Message();
					message.arg1 = 0;
					handler.sendMessage(message);
				}
			}
		}, 4000, 4*1000);
	}
	
	public void stopGalleryAnimation() {
		timer.cancel();
	}	

	/**
	 * Этот обработчик запускается при каждом срабатывании внутреннего таймера
	 */
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that built the view, so it can touch the view.
		public void handleMessage(Message message) {
			currentPic = message.arg1;

			float density = getResources().getDisplayMetrics().density;
			
			if (message.arg1 != 0) {				
				MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 265.33334f, 0);
				MotionEvent e2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 500, 238.00003f, 0);

				// A negative velocity makes Gallery move toward the next item. At density 2 this
				// asks for -1600 px/s, which onFling then caps.
				PointsGallery.this.onFling(e1, e2, -800 * density, 0);
			}
			else {
				// Wrapping back to the first picture selects it, as a fling is capped to one step.
				setSelection(0, true);
			}			
		}
	};
	
	private void initialize(Context context) {		

		setAnimationCacheEnabled(false);
		// A spacing of -1 makes neighbouring items overlap by one pixel.
		setSpacing(-1);		
		setDrawingCacheEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		
		// By default the dots sit 30 dp above the bottom edge.
		setBottomPointPadding(30);
		setUnselectedAlpha(1f);
		setBackgroundColor(Color.TRANSPARENT);
		setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		
		setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view, int position,
					long id) {
				currentPic = position;
			}

			public void onNothingSelected(AdapterView parent) {
			}
		});

		// deceleration used to cap the fling velocity
		float mPpi = context.getResources().getDisplayMetrics().density * 160.0f;
		// Scaling by pixels per inch and scroll friction keeps the fling cap about the same across
		// screen densities.
		mDeceleration = 425.3144f * mPpi * ViewConfiguration.getScrollFriction();

		// initialize paint object
		paint = new Paint();
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setDither(true);
	}		

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// A single item gets no dots.
		if (getAdapter() != null && getAdapter().getCount() > 1) {
			int adapterCount = getAdapter().getCount();			
			
			for (int i = 0; i < adapterCount; i++) {
				// The colour is reset on each pass, so only the current index is drawn in orange.
				paint.setColor(Color.GRAY);
				// The gray circle is one pixel larger and forms a border around the inner dot.
				// Centres are pointDistance + 2(radius+1) apart: radius 4 and distance 6 give a
				// step of 16.
				canvas.drawCircle(leftBorder + ((pointDistance + (pointRadius+1)*2) * i),
						bottom - bottomPointPadding, pointRadius+1, paint);

				if (currentPic == i) {
					paint.setColor(Color.parseColor("#faa11b"));
				}

				canvas.drawCircle(leftBorder + ((pointDistance + (pointRadius+1)*2) * i),
						bottom - bottomPointPadding, pointRadius, paint);
			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec + 20);

		// The layout values stay at their old values, or 0, until both setters have set nonzero
		// sizes.
		if (getAdapter() != null && getAdapter().getCount() > 1
				&& pointDistance != 0 && pointRadius != 0)			
		{
			int adapterCount = getAdapter().getCount();
			left = 0;
			right = getMeasuredWidth();
			bottom = getMeasuredHeight();

			// Centres the row across the width. Width 480, radius 4, distance 6 and 3 items give
			// (480-36)/2 = 222.
			leftBorder = (right - ((pointRadius * 2 * adapterCount)
					+ (pointDistance * (adapterCount - 1)))) / 2;
		}

	}

	/**
	 * Задает расстояние между точками в dp
	 * @param pxs
	 */
	public void setPointDistance(int pxs) {
		// Converts dp to pixels; the cast drops any fraction.
		pointDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxs, getResources().getDisplayMetrics());
	}

	/**
	 * Задает радиус точек в dp
	 * @param pxs
	 */
	public void setPointRadius(int pxs) {
		pointRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxs, getResources().getDisplayMetrics());
	}

	/**
	 * Задает вертикальное смещение точек в dp от нижнего края фотографии.
	 * Если параметр поступил со знаком -, то точки смещаются ниже нижнего края.
	 * Если со знаком +, то выше нижнего края.
	 * @param pxs
	 */
	public void setBottomPointPadding(int pxs) {
		// A negative value is converted by size and then negated, so rounding matches the positive
		// case. A negative value puts the dots below bottom in dispatchDraw.
		if ( pxs < 0) {
			bottomPointPadding = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -pxs, getResources().getDisplayMetrics());
		}
		else {
			bottomPointPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxs, getResources().getDisplayMetrics());
		}
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// The width still to travel after the drag so far.
		float flingDistance = (getWidth() - Math.abs(mDistanceX));
		// sqrt(2·a·d) is the speed that comes to rest after distance d under deceleration a, so a
		// fling stops before one more width.
		float minVelocity = (float)Math.sqrt(mDeceleration * flingDistance * 2);
		if (velocityX > 0) velocityX = Math.min(velocityX, minVelocity);
		else velocityX = Math.max(velocityX, -minVelocity);
		
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		mDistanceX += distanceX;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Each new gesture starts its drag sum from zero.
			mDistanceX = 0;
		}
		
		return super.onTouchEvent(event);
	}
	
	
}
