package ru.pelraro.android.torg.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Bitmaps loaded by their address, kept in a memory cache shared by all users.
 */
public interface IImageCache {

	/**
	 * Called on the UI thread once the image is shown; image is null when it could not be loaded.
	 */
	interface ImageCallback {
		void onImageLoaded(Drawable image, String url);
	}

	/**
	 * Returns at once; the target is filled right away from the cache, or later once loaded.
	 */
	void loadBitmap(String url, ImageView target, ImageCallback callback);

	/**
	 * The same as loading with a null callback.
	 */
	void loadBitmap(String url, ImageView target);

	/**
	 * Never touches the network; null when the address is not cached.
	 */
	Bitmap loadBitmapFromMemoryCache(String url);

	/**
	 * Loads on the calling thread, which must not be the UI thread.
	 */
	Bitmap loadSync(Context context, String url);
}
