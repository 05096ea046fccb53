/*
 * Loads row logos for ListGroupAdapter through smoothie's SimpleItemLoader. getItemParams turns a
 * row into its image URL, loadItemFromMemory and loadItem fetch the bitmap from the shared
 * IImageCache, and displayItem puts the bitmap into the row's logo. Rows arrive as the same Pair
 * of type and data that the adapter holds. displayItem expects each view's tag to be a
 * ListGroupAdapter.BaseViewHolder.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.Adapter;

import org.lucasr.smoothie.SimpleItemLoader;

import ru.pelraro.android.torg.entities.BestPriceDeliveryResult;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.service.IImageCache;

public class ListGroupAdapterLoader extends SimpleItemLoader<String, Bitmap> {
	
	private Context context;
	private IImageCache cache;
	
	public ListGroupAdapterLoader(Context context, IImageCache cache) {
		this.context = context;
		this.cache = cache;
	}

	
	public Context getContext() {
		return context;
	}

	@Override
	public Bitmap loadItemFromMemory(String url) {
		return cache.loadBitmapFromMemoryCache(url);
	}
	
	@Override
	public String getItemParams(Adapter adapter, int position) {
		// The cast is unchecked and relies on the adapter holding Pair<Integer, Object> items.
		Pair<Integer, Object> item = (Pair<Integer, Object>) adapter.getItem(position);
		// Card and best-price rows get their logo's URL; headers get null, so loadItem skips them.
		Object row = item != null ? item.second : null;
		return row instanceof DeliveryResult ? ((DeliveryResult) row).getImage()
				: row instanceof BestPriceDeliveryResult ? ((BestPriceDeliveryResult) row).getImage() : null;
	}

	@Override
	public Bitmap loadItem(String url) {
		// Header rows produce a null URL, so nothing is fetched or displayed for them.
		if (url == null) {
			return null;
		}
		// Blocking fetch from the shared cache, run by the ItemManager's worker threads rather
		// than the UI thread.
		return cache.loadSync(context, url);
	}

	@Override
	public void displayItem(View itemView, Bitmap bitmap,
			boolean fromMemory) {		
		// A null bitmap leaves the logo as it is, which is empty if the adapter cleared it on a
		// cache miss.
		if (bitmap != null) {
			ListGroupAdapter.BaseViewHolder holder = (ListGroupAdapter.BaseViewHolder) itemView.getTag();
			BitmapDrawable b = new BitmapDrawable(bitmap);
			// A memory hit is shown at once. Otherwise the logo fades in over 200 ms from an empty
			// BitmapDrawable to the new bitmap.
			if (fromMemory) {
				holder.logo.setImageDrawable(b);
			} else {
				TransitionDrawable transition = new TransitionDrawable(
						new Drawable[] { new BitmapDrawable(
								itemView.getResources()), b});
				holder.logo.setImageDrawable(transition);
				transition.startTransition(200);
			}
		}
		
	}
}
