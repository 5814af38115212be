package com.common.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageLoader whose network requests are ResizeImageRequests, so every image it loads is resized,
 * decoded as RGB_565 and given rounded corners.
 */
public class BitmapLoader extends ImageLoader {

    public BitmapLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /**
     * Corner radius is fixed at 12. Success and error are both reported under cacheKey, which ties
     * the result back to the callers waiting on it. The scale type is not used.
     */
    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, final int maxWidth, final int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
        return new ResizeImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                BitmapLoader.this.onGetImageSuccess(cacheKey, bitmap);
            }
        }, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BitmapLoader.this.onGetImageError(cacheKey, error);
            }},
                12
        );
    }

}
