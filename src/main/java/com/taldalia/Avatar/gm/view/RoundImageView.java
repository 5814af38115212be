/*
 * Draws its drawable as a circular image centred in the view, optionally inside one or two
 * coloured rings. The border width and two colours come from the GmRoundImage styled attributes.
 * onDraw converts the drawable to a bitmap, draws the configured rings and shrinks the radius to
 * fit inside them. It then uses toCircleBitmap to crop, scale and mask the bitmap to that radius.
 * The view's width and height are captured on the first draw with a nonzero size and reused
 * afterwards.
 */
package com.taldalia.Avatar.gm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.taldalia.Avatar.R;

public class RoundImageView extends android.support.v7.widget.AppCompatImageView {
    private int borderWidth = 0;
    /**
     * White marks a colour as not set, so an attribute explicitly set to white draws no ring.
     */
    private int unsetColor = Color.WHITE;
    private int firstColor = 0;
    private int secondColor = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private Context context;

    /**
     * Built without attributes, the view keeps a zero border and both colours unset, so it draws a
     * plain circle.
     */
    public RoundImageView(Context context) {
        super(context);
        this.context = context;
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomAttributes(attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setCustomAttributes(attrs);
    }

    /**
     * The stroke is centred on the radius, so a ring covers from about half a border width inside
     * the radius to half a border width outside it.
     */
    private void drawRing(Canvas canvas, int radius, int color) {
        Paint imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setFilterBitmap(true);
        imagePaint.setDither(true);
        imagePaint.setColor(color);
        imagePaint.setStyle(Paint.Style.STROKE);
        imagePaint.setStrokeWidth(borderWidth);
        canvas.drawCircle(imageWidth / 2, imageHeight / 2, radius, imagePaint);
    }

    /**
     * Indexes 0 to 2 must follow the attribute order in R.styleable.GmRoundImage: border width, first
     * colour, second colour.
     */
    private void setCustomAttributes(AttributeSet attrs) {
        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.GmRoundImage);
        borderWidth = a.getDimensionPixelSize(0, 0);
        firstColor = a.getColor(1, unsetColor);
        secondColor = a.getColor(2, unsetColor);
        a.recycle();
    }

    // Crops to a centred square, scales it to the diameter and masks it to a circle.
    public Bitmap toCircleBitmap(Bitmap bitmap, int radius) {
        int size = radius * 2;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap square = null;
        Bitmap scaled = null;
        if (h > w) {
            // A tall bitmap keeps a centred w by w square, so 200x300 crops from y 50; a wide
            // bitmap crops at an x offset instead.
            square = Bitmap.createBitmap(bitmap, 0, (h - w) / 2, w, w);
        }
        else if (h < w) {
            square = Bitmap.createBitmap(bitmap, (w - h) / 2, 0, h, h);
        } else {
            square = bitmap;
        }
        if (square.getWidth() == size && square.getHeight() == size) {
            scaled = square;
        }
        else {
            scaled = Bitmap.createScaledBitmap(square, size, size, true);
        }
        Bitmap output = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, scaled.getWidth(), scaled.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The output starts fully transparent; the circle is drawn first, and SRC_IN then keeps
        // bitmap pixels only where the circle is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(scaled.getWidth() / 2, scaled.getHeight() / 2,
                scaled.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, rect, rect, paint);
        // The input bitmap, the square and the scaled copy are all recycled, so callers must not
        // use the passed bitmap afterwards.
        bitmap.recycle();
        square.recycle();
        scaled.recycle();
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        this.measure(0, 0);
        // Nine-patch drawables draw nothing. Other non-bitmap types (adaptive icons) are drawn
        // into a bitmap first.
        if (drawable.getClass() == NinePatchDrawable.class)
            return;
        Bitmap b = GmRoundCornerImage.toBitmap(drawable);
        if (b == null) {
            return;
        }
        // The work is done on a mutable ARGB_8888 copy, because toCircleBitmap recycles the bitmap
        // it receives.
        Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        if (imageWidth == 0) {
            imageWidth = getWidth();
        }
        if (imageHeight == 0) {
            imageHeight = getHeight();
        }
        // Each configured border colour draws a ring and shrinks the image radius by one border width.
        int radius = 0;
        // For a 100x80 view with a 4 px border, both colours give a radius of 80/2-8=32, with the
        // inner ring at 34 and the outer ring at 38; one colour gives a radius of 36 and a ring at
        // 38.
        if (secondColor != unsetColor && firstColor != unsetColor) {
            int minSide = imageWidth < imageHeight ? imageWidth : imageHeight;
            radius = minSide / 2 - borderWidth * 2;
            drawRing(canvas, radius + borderWidth / 2, secondColor);
            drawRing(canvas, radius + borderWidth + borderWidth / 2, firstColor);
        } else if (secondColor != unsetColor) {
            int minSide = imageWidth < imageHeight ? imageWidth : imageHeight;
            radius = minSide / 2 - borderWidth;
            drawRing(canvas, radius + borderWidth / 2, secondColor);
        } else if (firstColor != unsetColor) {
            int minSide = imageWidth < imageHeight ? imageWidth : imageHeight;
            radius = minSide / 2 - borderWidth;
            drawRing(canvas, radius + borderWidth / 2, firstColor);
        } else {
            int minSide = imageWidth < imageHeight ? imageWidth : imageHeight;
            radius = minSide / 2;
        }
        Bitmap roundBitmap = toCircleBitmap(bitmap, radius);
        // The top-left corner is offset by the radius so that the circle is centred in the cached
        // view size.
        canvas.drawBitmap(roundBitmap, imageWidth / 2 - radius, imageHeight / 2 - radius, null);
    }
}
