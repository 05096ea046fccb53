/*
 * Supplies row images to the smoothie ItemManager built in ResultsAdapter. For each position it
 * yields the result's image URL. It then checks the memory cache, falls back to a blocking load,
 * and puts the bitmap into the row's ViewHolder logo, with a short fade when the bitmap was not
 * cached.
 */
package ru.pelraro.android.torg.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.Adapter;

import org.lucasr.smoothie.SimpleItemLoader;

import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.service.IImageCache;

/**
 * Класс загрузки изображений из списка
 */
public class ResultsAdapterListLoader extends SimpleItemLoader<String, Bitmap> {

    private Context context;
    private IImageCache cache;

    public ResultsAdapterListLoader(Context context, IImageCache cache) {
        super();
        this.context = context;
        this.cache = cache;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Bitmap loadItemFromMemory(String params) {
        return cache.loadBitmapFromMemoryCache(params);
    }

    @Override
    public String getItemParams(Adapter adapter, int position) {
        DeliveryResult result = (DeliveryResult) adapter.getItem(position);
        // A null item or null image gives null params, which loadItem turns into no bitmap.
        return null == result ? null : result.getImage();
    }

    @Override
    public Bitmap loadItem(String params) {
        // Runs on smoothie's worker threads, so the blocking cache load stays off the UI thread.
        return null == params ? null : cache.loadSync(context, params);
    }

    @Override
    public void displayItem(View view, Bitmap result, boolean isCached) {
        // Only rows tagged with ResultsAdapter.ViewHolder take an image; offer rows, with their
        // OfferViewHolder tag, are left alone.
        if (null != result && view.getTag() instanceof ResultsAdapter.ViewHolder) {
            ResultsAdapter.ViewHolder holder = (ResultsAdapter.ViewHolder) view.getTag();
            if (null != holder && null != holder.logo) {
                BitmapDrawable resultDrawable = new BitmapDrawable(result);
                // Cached bitmaps appear at once; fresh ones fade in over 200 ms from an empty
                // drawable.
                if (isCached) {
                    holder.logo.setImageDrawable(resultDrawable);
                } else {
                    BitmapDrawable backDrawable = new BitmapDrawable(view.getResources());
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{backDrawable, resultDrawable});
                    holder.logo.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(200);
                }
            }

        }
    }
}
