package com.jaldelor.imaging;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide holder for one Volley request queue and one image loader that shares a bitmap
 * cache.
 */
public class RequestManager {

	private static RequestManager instance;

	protected Context context;
	protected RequestQueue requestQueue;
	protected ImageLoader imageLoader;

	/**
	 * Protected so subclasses can build their own instance; it only stores the context and does
	 * not create the queue.
	 */
	protected RequestManager(Context context) {
		this.context = context;
		VolleyLog.DEBUG = false; // no verbose volley logging
	}

	/**
	 * Get a static instance of {@link RequestManager}.
	 * @return the {@link RequestManager}
	 */
	public static synchronized RequestManager getInstance(Context context) {
		if (null == instance) {
			instance = new RequestManager(context);
			// Called here and not in the constructor, so a subclass can override the create
			// methods before they run.
			instance.initialize(context);
		}

		return instance;
	}

	public void initialize(Context context) {
		// The queue must exist before the image loader is made, because createImageLoader reads
		// the requestQueue field directly.
		requestQueue = getRequestQueue();
		imageLoader = createImageLoader(context);
	}

	/**
	 * Get the request queue for volley.
	 * @return The {@link RequestQueue}
	 */
	public RequestQueue getRequestQueue() {
		if (null == requestQueue) {
			// The application context is used so the queue does not keep an Activity alive.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Adds a volley request to the queue
	 * @param req The request to add.
	 */
	public <T> void add(Request<T> req) {
		getRequestQueue().add(req);
	}

	/**
	 * Gets the shared ImageLoader instance.
	 * @return {@link ImageLoader}
	 */
	public ImageLoader getImageLoader() {
		// This is null until initialize has run.
		return imageLoader;
	}

	/**
	 * Create a new volley ImageLoader.  Initialized with an LRU bitmap cache.
	 * @return New ImageLoader.
	 */
	public ImageLoader createImageLoader(Context context) {
		return new ImageLoader(requestQueue, new BitmapLruCache(BitmapLruCache.calculateCacheSize(context)));
	}

	/**
	 * Cancel all pending volley operations with the given tag.
	 */
	public void cancelAll(Object tag) {
		getRequestQueue().cancelAll(tag);
	}

	/**
	 * The user-agent header that the app's requests send.
	 */
	public static String getUserAgent() {
		return "com.jaldelor (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/**
	 * The device's country code (ISO 3166, from the default locale).
	 */
	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}
}
