/*
 * Adapts an LRU map from URL to bitmap into Volley's image cache, measuring each entry in bytes so
 * the size limit works as a byte budget.
 */
package com.jaldelor.imaging;

import android.support.v4.util.LruCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url,bitmap);
	}

	@Override
	protected int sizeOf(String key, Bitmap value){
		// Bytes per row times row count gives the bitmap's pixel buffer size.
		return value.getRowBytes() * value.getHeight();
	}

	/**
	 * Calculates an appropriate cache size.
	 * @return Memory size for cache
	 */
	public static int calculateCacheSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// Three full screens at four bytes per pixel; for example, 1080x1920 gives 24,883,200
		// bytes.
		return (screenHeight * screenWidth * 4) * 3;
	}
}
