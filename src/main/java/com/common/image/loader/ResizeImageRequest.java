package com.common.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.common.util.BitmapUtils;

/**
 * Request of a Bitmap. Results come in through deliverResponse(Bitmap).
 */
public class ResizeImageRequest extends Request<Bitmap> {

    /** Socket timeout in milliseconds for image requests */
    private static final int DEFAULT_TIMEOUT_MS = 1000;

    /** Default number of retries for image requests */
    private static final int DEFAULT_MAX_RETRIES = 2;

    /** Default backoff multiplier for image requests */
    private static final float BACKOFF_MULTIPLIER = 2f;

    private final Response.Listener<Bitmap> listener;
    private final Bitmap.Config decodeConfig;
    private final int maxWidth;
    private final int maxHeight;
    private final int cornerRadius;

    /** Decoding lock so that we don't decode more than one image at a time (to reduce memory) */
    private static final Object DECODE_LOCK = new Object();

    /**
     * Creates a new image request, decoding to a maximum specified width and height. If both width and height are
     * zero, the image will be decoded to its natural size. If one of the two is nonzero, that dimension will be
     * clamped and the other one will be set to preserve the image's aspect ratio. If both width and height are
     * nonzero, the image will be decoded to be fit in the rectangle of dimensions width x height while keeping its
     * aspect ratio.
     * 
     * @param url URL of the image
     * @param listener Listener to receive the decoded bitmap
     * @param maxWidth Maximum width to decode this bitmap to, or zero for none
     * @param maxHeight Maximum height to decode this bitmap to, or zero for none
     * @param decodeConfig Format to decode the bitmap to
     * @param errorListener Error listener
     */
    public ResizeImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, Response.ErrorListener errorListener, int cornerRadius) {
        super(Method.GET, url, errorListener);
        // DefaultRetryPolicy adds timeout * multiplier after each failure, so the three attempts
        // wait 1000, 3000, then 9000 ms.
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES,
                BACKOFF_MULTIPLIER));
        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.cornerRadius = cornerRadius;
    }

    /**
     * Scales one side of a rectangle to fit aspect ratio.
     * 
     * @param maxPrimary Maximum size of the primary dimension (i.e. width for
     *        max width), or zero to maintain aspect ratio with secondary
     *        dimension
     * @param maxSecondary Maximum size of the secondary dimension, or zero to
     *        maintain aspect ratio with primary dimension
     * @param actualPrimary Actual size of the primary dimension
     * @param actualSecondary Actual size of the secondary dimension
     */
    private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
            int actualSecondary) {
        // If no dominant value at all, just return the actual.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            // No limits at all, so the natural size is kept.
            return actualPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling
        // ratio.
        else if (maxPrimary == 0) {
            // Only the secondary side is limited, so the primary side follows the same ratio. For
            // example, 400 wide by 200 high with a max height of 100 gives 400 * 0.5 = 200.
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        else if (maxSecondary == 0) {
            // The primary limit is returned as is, even when it is larger than the actual size.
            return maxPrimary;
        }

        // Both limits are set, so the image is fitted inside the box with its aspect ratio kept.
        // For example, 400x200 into 100x100 gives a width of 100, and the swapped call gives a
        // height of 200 * ... = 50.
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    /**
     * Largest power of two that does not exceed the smaller of the two scale factors.
     */
    static int calculateInSampleSize(int photoW, int photoH, int targetW, int targetH) {
        // The smaller scale wins, so neither side drops below its target. For example, 1000x600
        // into 300x200 gives scales of 3.33 and 3, so the sample size is 2.
        double scaleX = (double) photoW / targetW ;
        double scaleY = (double) photoH / targetH ;

        final double scale = Math.min(scaleX, scaleY);

        // Only powers of two are produced, as BitmapFactory expects. The result is at least 1.
        float inSampleSize = 1;
        while (inSampleSize * 2 <= scale) {
            inSampleSize *= 2;
        }
        return (int)inSampleSize;
    }

    /**
     * The real guts of parseNetworkResponse. Broken out for readability.
     */
    private Response<Bitmap> decodeBitmap(NetworkResponse response) {
        try {
            byte[] data = response.data;
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            Bitmap bitmap ;
            // With no limits the image is decoded once, at natural size, in the requested config.
            if (maxWidth == 0 && maxHeight == 0) {
                decodeOptions.inPreferredConfig = decodeConfig;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            } else {
                // If we have to resize this image, first get the natural bounds.
                decodeOptions.inJustDecodeBounds = true;
                // This pass reads only outWidth and outHeight. No pixel memory is allocated.
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                int actualWidth = decodeOptions.outWidth;
                int actualHeight = decodeOptions.outHeight;

                // Then compute the dimensions we would ideally like to decode to.
                int desiredWidth = getResizedDimension(maxWidth, maxHeight,
                        actualWidth, actualHeight);
                // The arguments are swapped, so the height goes through the same rule with height
                // as the primary side.
                int desiredHeight = getResizedDimension(maxHeight, maxWidth,
                        actualHeight, actualWidth);

                // Decode to the nearest power of two scaling factor.
                decodeOptions.inJustDecodeBounds = false;

                // Subsampling keeps the full-size image from ever being allocated. The result can
                // still be larger than desired, which the step below handles.
                decodeOptions.inSampleSize =
                        calculateInSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

                Bitmap tempBitmap =
                        BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

                // If necessary, scale down to the maximal acceptable size.
                if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth ||
                        tempBitmap.getHeight() > desiredHeight)) {
                    // Scales to exactly the desired size. The temporary bitmap is recycled because
                    // only the scaled one is kept.
                    bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                    tempBitmap.recycle();
                } else {
                    bitmap = tempBitmap;
                }
            }

            // A null here means BitmapFactory could not decode the data.
            if (bitmap == null) {
                return Response.error(new ParseError(response));
            } else {
                // The bitmap passed in is recycled after rounding. Only the rounded result is
                // delivered.
                Bitmap roundedBitmap = BitmapUtils.roundedCorners(bitmap, cornerRadius);
                bitmap.recycle();
                return Response.success(roundedBitmap, HttpHeaderParser.parseCacheHeaders(response));
            }


        } catch (Exception e) {
            // Any exception other than OutOfMemoryError ends here as a parse error with its cause.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * All instances share one static lock, so at most one image is decoded at a time, which caps
     * peak memory. An OutOfMemoryError becomes a ParseError.
     */
    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // We want to synchronize on the lock shared between all ResizeImageRequests.
        synchronized (DECODE_LOCK) {
            try {
                return decodeBitmap(response);
            } catch (OutOfMemoryError e) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    protected void deliverBitmap(Bitmap response) {
        listener.onResponse(response);
    }

    /**
     * Passes the parsed result to the listener.
     */
    @Override
    protected void deliverResponse(Bitmap bitmap) {
        deliverBitmap(bitmap);
    }

    /**
     * Image loads run at LOW priority.
     */
    @Override
    public Request.Priority getPriority() {
        return Request.Priority.LOW;
    }
}
