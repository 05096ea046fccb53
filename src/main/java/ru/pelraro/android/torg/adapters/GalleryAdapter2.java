/*
 * Supplies the image views for a Gallery from one of two sources. With no bitmap list it shows
 * three built-in banner drawables; with a list it shows those bitmaps. getCount and getView both
 * check the same null test, so the item count and the images always come from the same source.
 */
package ru.pelraro.android.torg.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.activities.AbstractAsyncActivity;

public class GalleryAdapter2 extends BaseAdapter {

	/**
	 * Default banners, indexed by position whenever pics is null.
	 */
	int[] resources = new int[]{R.drawable.banner_horo, R.drawable.banner_good, R.drawable.banner_hit};

	private AbstractAsyncActivity context;
	/**
	 * Set only by the second constructor; null selects banner mode.
	 */
	private List<Bitmap> pics = null;	
	
	public GalleryAdapter2(AbstractAsyncActivity context) {
		this.context = context;
	}
	
	public GalleryAdapter2(AbstractAsyncActivity context, List<Bitmap> pics) {
		this.context = context;
		this.pics = pics;
	}
	
	public long getItemId(int position) {
		return 0;
	}

	public int getCount() {
		// Gives 3 for the banners, or the list size, so an empty list shows nothing.
		return pics == null ? resources.length : pics.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ImageView imageView = null;
		// A reused convertView keeps the layout and scaling it was built with, so only its image
		// is swapped.
		if (pics == null) {				
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setBackgroundColor(viewGroup.getResources().getColor(R.color.white));
				imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				imageView.setAdjustViewBounds(true);
	        } else {
	        	imageView = (ImageView) convertView;
	        }
			imageView.setImageResource(resources[position]);			            
		} else {
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setBackgroundColor(viewGroup.getResources().getColor(R.color.white));
				imageView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ScaleType.FIT_CENTER);
			} else {
	        	imageView = (ImageView) convertView;
	        }
			imageView.setImageBitmap(pics.get(position));
		}
        return imageView;
	}

}
