/*
 * Loads images by address into views. loadSync checks the shared memory cache, downloads and
 * decodes on a miss, and caches what it decodes; loadBitmap runs loadSync on a two-thread pool and
 * hands the bitmap to show on the main thread, which sets the view and calls the optional
 * callback.
 */
package ru.pelraro.android.torg.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.android.torg.utils.Utils;

public class ImageCache implements IImageCache {

	private static final String TAG = Utils.logTag(ImageCache.class);

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Static, so all instances share it; the 8 MiB budget is counted in bytes by sizeOf, e.g. a
	 * bitmap with 400-byte rows and a height of 100 weighs 40000, and the least recently used
	 * entries are dropped once the sum goes over.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	@Override
	public void loadBitmap(String url, ImageView target) {
		loadBitmap(url, target, null);
	}

	@Override
	public void loadBitmap(final String url, final ImageView target, final ImageCallback callback) {
		// A null address sets nothing and never calls the callback.
		if (url == null) {
			return;
		}
		Bitmap bitmap = loadBitmapFromMemoryCache(url);
		if (bitmap != null) {
			show(bitmap, url, target, callback);
			return;
		}
		// Posting through the main looper makes show, and so the callback, run on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadSync(target.getContext(), url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(loaded, url, target, callback);
					}
				});
			}
		});
	}

	private static void show(Bitmap bitmap, String url, ImageView target, ImageCallback callback) {
		if (bitmap != null) {
			target.setImageBitmap(bitmap);
		}
		if (callback != null) {
			callback.onImageLoaded(bitmap == null ? null : new BitmapDrawable(target.getResources(), bitmap), url);
		}
	}

	@Override
	public Bitmap loadBitmapFromMemoryCache(String url) {
		return url == null ? null : memoryCache.get(url);
	}

	@Override
	public Bitmap loadSync(Context context, String url) {
		Bitmap bitmap = loadBitmapFromMemoryCache(url);
		if (bitmap != null || url == null) {
			return bitmap;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream stream = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "Cannot load " + url, e);
		}
		// Failed loads are not cached, so the next call for the same address tries the network
		// again.
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}
}
