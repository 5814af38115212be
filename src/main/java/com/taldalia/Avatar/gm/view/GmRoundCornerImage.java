/*
 * Draws its drawable into an offscreen bitmap over a fill colour, then trims and places the icon
 * and optionally darkens it. It then erases the four corners with DST_OUT paths and copies the
 * bitmap onto the view's canvas. cornerRadius and inset come from the view's styleable attributes.
 * They stay 0 when the view is built with the one-argument constructor, which leaves the corner
 * paths empty. setShadow is read on the next draw.
 */
package com.taldalia.Avatar.gm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.taldalia.Avatar.R;

public class GmRoundCornerImage extends AppCompatImageView {
	private Paint cornerPaint;
	private Paint bitmapPaint;

	private int cornerRadius = 0;
	private int inset = 0;
	private boolean shadow = false;

	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	private Context context;

	public GmRoundCornerImage(Context context) {
		super(context);
		this.context = context;
		this.initPaints();
	}

	public GmRoundCornerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setCustomAttributes(attrs);
		this.initPaints();
	}

	private void initPaints() {
		this.cornerPaint = new Paint();
		this.cornerPaint.setColor(Color.WHITE);
		this.cornerPaint.setAntiAlias(true);
		// DST_OUT clears the target wherever this opaque paint draws, so the corner paths become
		// transparent; the colour matters only for its alpha.
		this.cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		this.bitmapPaint = new Paint();
		this.bitmapPaint.setXfermode(null);
	}

	/**
	 * Encloses the area between the square corner and a quarter circle of cornerRadius. With inset
	 * 2 and radius 10 it runs from (2,12) to (2,2) to (12,2), then arcs inside RectF(2,2,22,22)
	 * from -90 degrees to -180, ending at (2,12).
	 */
	private void drawTopLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(inset, inset + cornerRadius);
		path.lineTo(inset, inset);
		path.lineTo(inset + cornerRadius, inset);

		path.arcTo(new RectF(inset, inset, inset + cornerRadius * 2, inset + cornerRadius * 2), -90, -90);
		path.close();
		canvas.drawPath(path, this.cornerPaint);
	}

	/**
	 * Mirror of the top-left cutout; the arc starts at 90 degrees, the bottom, and sweeps to 180,
	 * the left side.
	 */
	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(inset, this.getHeight() - cornerRadius - inset);
		path.lineTo(inset, this.getHeight() - inset);
		path.lineTo(inset + cornerRadius, this.getHeight() - inset);
		path.arcTo(new RectF(inset, this.getHeight() - cornerRadius * 2 - inset,
				inset + cornerRadius * 2,
				this.getHeight() - inset), 90, 90);
		path.close();
		canvas.drawPath(path, this.cornerPaint);
	}

	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(this.getWidth() - cornerRadius - inset, this.getHeight() - inset);
		path.lineTo(this.getWidth() - inset, this.getHeight() - inset);
		path.lineTo(this.getWidth() - inset, this.getHeight() - cornerRadius - inset);
		path.arcTo(new RectF(this.getWidth() - cornerRadius * 2 - inset,
				this.getHeight() - cornerRadius * 2 - inset,
				this.getWidth() - inset,
				this.getHeight() - inset), 0, 90);
		path.close();
		canvas.drawPath(path, this.cornerPaint);
	}

	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(this.getWidth() - inset, inset + cornerRadius);
		path.lineTo(this.getWidth() - inset, inset);
		path.lineTo(this.getWidth() - cornerRadius - inset, inset);
		path.arcTo(new RectF(this.getWidth() - cornerRadius * 2 - inset, inset,
				this.getWidth() - inset, inset + cornerRadius * 2), -90, 90);
		path.close();
		canvas.drawPath(path, this.cornerPaint);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		// Indexes 0 and 1 are the first two attributes of the styleable, read as pixel sizes with
		// 0 as the default. The array must be recycled after use.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GmRoundCornerImage);
		cornerRadius = a.getDimensionPixelSize(0, 0);
		inset = a.getDimensionPixelSize(1, 0);
		a.recycle();
	}

	/**
	 * 检测图片顶部像素是否为白色或透明，据此决定绘制边距
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Allocates a view-sized ARGB_8888 bitmap, 4 bytes per pixel, on every draw. A 144x144
		// view takes about 83 KB. The view must have a non-zero size.
		Bitmap bottomBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas bottomCanvas = new Canvas(bottomBitmap);
		bottomCanvas.drawColor(0xFFF1F1F1);
		boolean whiteTF = false;
		boolean transparentTF = false;
		Bitmap icon = toBitmap(this.getDrawable());
		// Scans the top 25 rows, or every row of a shorter icon, across the full width; a 48x48
		// icon costs 1200 getPixel calls per draw.
		int h = 25;
		if(icon.getHeight() < h)h = icon.getHeight();
		for (int i = 0; i < icon.getWidth(); i++) {
			for (int j = 0; j < h; j++) {
				int pixel = icon.getPixel(i, j);
				// Each flag stays set once any sampled pixel is white, or transparent (alpha 0).
				whiteTF |= pixel == Color.WHITE;
				transparentTF |= (pixel | 0x00FFFFFF) == 0x00FFFFFF;
			}
		}
		// A hit trims 5 pixels from each icon edge and draws the icon 10 pixels inside the view,
		// leaving the fill colour as a border. Otherwise 6 pixels are trimmed and the rest
		// stretches to fill the view. For a 100x100 icon in a 144x144 view, the first case maps
		// (5,5,95,95) onto (10,10,134,134).
		if (whiteTF || transparentTF) {
			srcRect.left = 5;
			srcRect.top = 5;
			srcRect.right = icon.getWidth() - 5;
			srcRect.bottom = icon.getHeight() - 5;

			dstRect.left = 10;
			dstRect.top = 10;
			dstRect.right = this.getWidth() - 10;
			dstRect.bottom = this.getHeight() - 10;
		} else {
			srcRect.left = 6;
			srcRect.top = 6;
			srcRect.right = icon.getWidth() - 6;
			srcRect.bottom = icon.getHeight() - 6;

			dstRect.left = 0;
			dstRect.top = 0;
			dstRect.right = this.getWidth();
			dstRect.bottom = this.getHeight();
		}
		bottomCanvas.drawBitmap(icon, srcRect, dstRect, bitmapPaint);

		// Drawn after the icon so it darkens the icon and the fill alike; the corner erasure that
		// follows removes it at the corners too.
		if(shadow) {
			bottomCanvas.drawColor(0x4E000000);
		}
		this.drawTopLeftCorner(bottomCanvas);
		this.drawTopRightCorner(bottomCanvas);
		this.drawBottomLeftCorner(bottomCanvas);
		this.drawBottomRightCorner(bottomCanvas);

		// Compositing in a separate bitmap keeps DST_OUT from erasing whatever the view's canvas
		// already holds beneath this view.
		canvas.drawBitmap(bottomBitmap, 0, 0, bitmapPaint);
		//回收位图
		bottomBitmap.recycle();
	}

	/**
	 * App icons from API 26 on are often AdaptiveIconDrawables, not BitmapDrawables; those are drawn
	 * into a bitmap of their intrinsic size.
	 */
	static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
		// Math.max guards drawables with no intrinsic size, which report -1, since createBitmap
		// rejects a width or height below 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		// The old bounds are restored afterwards, so the conversion does not change where the
		// ImageView draws the same drawable.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}
}
