/*
 * Keeps one process-wide Volley request queue and an image loader that sends through that same
 * queue. getInstance builds the object on its first call and returns it afterwards, so only the
 * first caller's context is used. Decoded bitmaps stay in an in-memory LruCache measured in
 * kilobytes.
 */
package com.obrefen.iops.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue and an ImageLoader with an in-memory bitmap cache.
 */
public class VolleySingleton {

    /**
     * Set under the class lock in getInstance; the test base clears it by reflection between
     * tests.
     */
    private static VolleySingleton mInstance;
    private final Context mCtx;
    private RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        // The application context, so no activity is kept alive by the queue.
        mCtx = context.getApplicationContext();
        // Must come before the ImageLoader is built, because the loader is given this queue.
        mRequestQueue = getRequestQueue();

        // An eighth of the heap, counted in kilobytes.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // The limit and sizeOf share one unit: a 256 MB heap gives 268435456 / 1024 / 8 =
            // 32768 KB, and a 400x300 ARGB_8888 bitmap of 480000 bytes counts as 468 KB.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Integer division rounds down, so a bitmap under 1024 bytes counts as 0 KB.
                    return value.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized on the class, so two threads cannot each build an instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    /**
     * Creates the queue only while the field is null; synchronized on the instance.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
