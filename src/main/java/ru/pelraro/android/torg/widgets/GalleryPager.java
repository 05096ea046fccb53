/*
 * Wraps a pager of images with previous and next arrows and a row of page dots. setItems drives
 * everything: it finds the pager and dots container in the view hierarchy, adds the arrow buttons
 * the first time, installs a page listener, then sets the adapter and rebuilds one dot per item.
 * The page listener highlights the dot of the selected page and passes the event on to the
 * listener given through setOnPageChangeListener. The pager, arrows and dots exist only after
 * setItems, so the navigation and visibility methods need it to run first.
 */
package ru.pelraro.android.torg.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.GalleryAdapter;
import ru.pelraro.android.torg.utils.Utils;

public class GalleryPager extends RelativeLayout {

	private ImageView arrowRightButton;
	private ImageView arrowLeftButton;
	/**
	 * Outside listener; the pager's own listener reads this field on each page change, so it may
	 * be set before or after setItems.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private XViewPager viewPager;
	private LinearLayout dotsLayout;
	
	/**
	 * When false, setItems builds no dots and page changes leave the dots container alone.
	 */
	private boolean isShowDots = true;
	/**
	 * Arrow button that reports a scroll as unhandled; taps still reach ImageView, so the click
	 * listener fires.
	 */
	private class SoftImageView extends ImageView {
		private GestureDetector mGestureDetector;

		public SoftImageView(Context context) {
			super(context);			
			mGestureDetector = new GestureDetector(getContext(), new ScrollDetector());
		}
		

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The detector returns true only when ScrollDetector.onScroll does, since the other
			// SimpleOnGestureListener callbacks return false.
			if (mGestureDetector.onTouchEvent(event)) {
				return false;
			} else {
				return super.onTouchEvent(event);
			}
		}
		
		private class ScrollDetector extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return true;
			}
			
		}
	}
		
	
	public GalleryPager(Context context) {
		this(context, null);
	}

	public GalleryPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GalleryPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	
	/**
	 * Runs on every setItems call; the arrows are added on the first one only.
	 */
	private void initView(){
		
		
		// Both views are found from the root of the hierarchy, not among this layout's children,
		// so they must exist elsewhere in the same layout with these ids.
		viewPager = (XViewPager)getRootView().findViewById(R.id.gallery_pager);
		dotsLayout = (LinearLayout)getRootView().findViewById(R.id.gallery_pager_dots);
		if (arrowLeftButton == null) {
			initArrows(this);
		}
		// Replaced on every call; outside listeners go through the onPageChangeListener field
		// instead.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}
				
				if (isShowDots) {
					// Resets every dot, then marks the one at the new position, e.g. moving to
					// page 2 of 4 leaves dots 0, 1 and 3 plain and dot 2 selected.
					int dotsCount = dotsLayout.getChildCount();
					for (int i = 0; i < dotsCount; i++) {
						dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.gallery_dot);
					}

					if (dotsLayout != null && dotsLayout.getChildAt(position) != null) {
						dotsLayout.getChildAt(position).setBackgroundResource(R.drawable.gallery_dot_selected);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// Returning false leaves the pager's own touch handling in place.
		viewPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
	}	
	
	/**
	 * Arrows exist only after setItems, so this must follow it.
	 */
	public void setArrowsShowed(boolean isShowed){
		if (isShowed){
			arrowLeftButton.setVisibility(View.VISIBLE);
			arrowRightButton.setVisibility(View.VISIBLE);
		}else{
			arrowLeftButton.setVisibility(View.GONE);
			arrowRightButton.setVisibility(View.GONE);
		}
	}
	
	public boolean switchToNextPage(){
		boolean hasNext = false;
		
		// Returns false on the last page without moving, which lets callers treat that as the end.
		if(viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1){
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			hasNext = true;
		}
		
		return hasNext;
	}
	
	private void initArrows(ViewGroup root){
		// Each arrow gets a 35 by 80 box passed through Utils.getDIP, centred vertically; the
		// right one is also aligned to the parent's right edge.
		int arrowSize = 35;
		arrowLeftButton = new SoftImageView(getContext());

		arrowLeftButton.setImageResource(R.drawable.arrow_left);
		
		arrowLeftButton.setScaleType(ImageView.ScaleType.CENTER);
		
		LayoutParams leftParams = new LayoutParams(Utils.getDIP(arrowSize), Utils.getDIP(80));
		leftParams.addRule(CENTER_VERTICAL);
		root.addView(arrowLeftButton, leftParams);
		
		arrowLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int nextPos = viewPager.getCurrentItem();
				// Stays on page 0 when already at the start rather than going negative.
				if (nextPos > 0){
					nextPos--;
				}
				viewPager.setCurrentItem(nextPos);
			}
		});
		
		
		arrowRightButton = new SoftImageView(getContext());
		
		arrowRightButton.setImageResource(R.drawable.arrow_right);
		arrowRightButton.setScaleType(ImageView.ScaleType.CENTER);

		LayoutParams rightParams = new LayoutParams(Utils.getDIP(arrowSize), Utils.getDIP(80));
		rightParams.addRule(CENTER_VERTICAL);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		root.addView(arrowRightButton, rightParams);
		arrowRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int nextPos = viewPager.getCurrentItem();
				
				// Moves only while a following page exists, so the last page stays selected.
				if (viewPager.getAdapter() != null && nextPos < viewPager.getAdapter().getCount()-1){
					nextPos++;
				}
				viewPager.setCurrentItem(nextPos);	
			}
		});
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	public void setCurrentItem(int pos, boolean smoothScroll) {
		viewPager.setCurrentItem(pos, smoothScroll);
	}

	public void setCurrentItem(int pos) {
		viewPager.setCurrentItem(pos);
	}	
	
	public GalleryAdapter getAdapter(){
		return (GalleryAdapter)viewPager.getAdapter();
	}
	
	public void setItems(List<String> items, ImageView.ScaleType scaleType, AdapterView.OnItemClickListener listener){
		GalleryAdapter adapter = new GalleryAdapter(getContext(), items);
		
		setItems(adapter, scaleType, listener);

	}
	
	public void setItems(List<Integer> items, ImageView.ScaleType scaleType){
		GalleryAdapter adapter = new GalleryAdapter(getContext(), items);
		setItems(adapter, scaleType, null);
	}
	
	public void setItems(List<Integer> items, ImageView.ScaleType scaleType, boolean isFullScreenGallery){
		GalleryAdapter adapter = new GalleryAdapter(getContext(), items);
		adapter.setFullScreenGallery(isFullScreenGallery);
		setItems(adapter, scaleType, null);
	}
	
	public void setItems(List<String> items, AdapterView.OnItemClickListener listener){
		GalleryAdapter adapter = new GalleryAdapter(getContext(), items);
		setItems(adapter, null, listener);
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener){
		this.onPageChangeListener = onPageChangeListener;
	}
		
	/**
	 * Every other setItems overload builds a GalleryAdapter and ends here.
	 */
	public void setItems(GalleryAdapter adapter, ImageView.ScaleType scaleType, AdapterView.OnItemClickListener listener){
		initView();

		adapter.setScaleType(scaleType);
		adapter.setOnClickListener(listener);
		adapter.setOnLayoutDetectedListener(new GalleryAdapter.OnLayoutDetectedListener() {
			
			@Override
			public void onLayoutDetected(int width, int height) {
				// Resizes this layout to the height the adapter reports.
				getLayoutParams().height = height;
			}
		});
		
		
		viewPager.setAdapter(adapter);
		
		dotsLayout.removeAllViews();
		// Hides both arrows when there are zero or one items, since there is nowhere to move.
		setShowArrows(adapter.getCount() > 1);

		if (isShowDots){
			// 12 dp in pixels; at a density of 2 that is 24 px, giving margins of 24 / 7 = 3 px on
			// each side.
			int dotDiameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
	
			for (int i = 0; i < adapter.getCount(); i++) {	
				ImageView dot = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.view_gallery_dot, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotDiameter, dotDiameter);
				params.leftMargin = dotDiameter / 7;
				params.rightMargin = dotDiameter / 7;
	
				// The first dot starts selected, matching the pager's first page after a new
				// adapter is set.
				if (i == 0){
					dot.setBackgroundResource(R.drawable.gallery_dot_selected);
				}
				dotsLayout.addView(dot, params);
			}
		}
	}

	public void setShowArrows(boolean isShowed){
		if (isShowed){
			arrowLeftButton.setVisibility(View.VISIBLE);
			arrowRightButton.setVisibility(View.VISIBLE);
		}else{
			arrowLeftButton.setVisibility(View.GONE);
			arrowRightButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Needs setItems first for the dots container; turning dots back on only shows the container,
	 * it does not rebuild the dots.
	 */
	public void setShowDots(boolean show){
		isShowDots = show;
		
		if (!show){
			dotsLayout.removeAllViews();
		}else{
			dotsLayout.setVisibility(View.VISIBLE);
		}
	}
}
