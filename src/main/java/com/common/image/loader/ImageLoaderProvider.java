/*
 * Creates each loader lazily once and then returns that same instance, so every caller shares its
 * request queue and cache. The cache is read from ServiceManager only when a loader is first
 * built, so configure() must have run before the first getImageLoader call, and later configure
 * calls do not reach loaders already built.
 */
package com.common.image.loader;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.common.network.VolleyManager;
import com.common.network.service.ServiceManager;

/**
 * Hands out the two image loaders of the app, both on the Volley queue and the image cache set up
 * by ServiceManager.configure(): a BitmapLoader (resized, RGB_565, rounded corners) and a plain
 * ImageLoader.
 */
public class ImageLoaderProvider {

    private static ImageLoaderProvider instance;

    private ImageLoader bitmapLoader;
    private ImageLoader plainLoader;

    public static synchronized ImageLoaderProvider getInstance() {
        if (instance == null) {
            instance = new ImageLoaderProvider();
        }
        return instance;
    }

    /**
     * true gives the rounded, resized BitmapLoader; false a plain ImageLoader.
     */
    public synchronized ImageLoader getImageLoader(boolean rounded) {
        ServiceManager serviceManager = ServiceManager.getInstance();
        // The queue is fetched on every call, but a loader keeps the queue it was built with.
        RequestQueue queue = VolleyManager.getInstance().getRequestQueue(serviceManager.getContext());
        if (rounded) {
            if (bitmapLoader == null) {
                final ImageLoader.ImageCache cache = serviceManager.getImageCache();
                // Rounded bitmaps are kept under their own keys, apart from the plain ones.
                bitmapLoader = new BitmapLoader(queue, new ImageLoader.ImageCache() {
                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.getBitmap("round:" + url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.putBitmap("round:" + url, bitmap);
                    }
                });
            }
            return bitmapLoader;
        }
        if (plainLoader == null) {
            plainLoader = new ImageLoader(queue, serviceManager.getImageCache());
        }
        return plainLoader;
    }
}
