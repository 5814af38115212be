/*
 * Draws one circle per view of the attached ViewFlow, or three before one is attached, plus an
 * active circle, larger by strokeWidth, whose x position follows the flow's horizontal scroll.
 * setViewFlow attaches the flow. Each onScrolled stores the scroll offset, shows the indicator and
 * restarts the fade countdown, and onDraw turns that offset into the active circle's position.
 * With a positive fadeDelay, a FadeTask counts in the background and then plays the platform
 * fade_out animation, whose end hides the indicator.
 */
package com.taldalia.Avatar.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taldalia.Avatar.R;

/**
 * Circle indicator for a ViewFlow. It fades out after a configurable delay.
 */
public class CircleFlowIndicator extends View implements Animation.AnimationListener, ViewFlowIndicator {

	private static final int STYLE_STROKE = 0;

	private static final int STYLE_FILL = 1;

	private float radius = 4;

	private ViewFlow viewFlow;

	private FadeTask fadeTask;

	private Animation fadeAnimation;

	/**
	 * This is the distance between neighbouring circle centres; the default of three radii gives
	 * 12 for the default radius of 4.
	 */
	private float spacing = radius * 2 + radius;

	private float strokeWidth = 0.5f;

	/**
	 * Counted in FadeTask steps that each sleep 1 ms; 0 keeps the indicator shown.
	 */
	private int fadeDelay = 0;

	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Holds the horizontal scroll of the flow, reduced to less than one pass over all views, and
	 * is read by onDraw.
	 */
	private int currentOffset = 0;

	private int viewWidth = 0;

	/**
	 * onPostExecute attaches whatever this holds to the fade animation; the default, this view,
	 * hides the indicator when the fade ends.
	 */
	public Animation.AnimationListener listener = this;

	private Context context;

	public CircleFlowIndicator(Context context) {
		super(context);
		this.context = context;
		initPaints(0xFFFFFFFF, 0xFFFFFFFF, STYLE_FILL, STYLE_STROKE);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		// The inactive default 0x44FFFFFF is translucent white.
		int activeType = typedArray.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int activeColor = typedArray.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);

		int inactiveType = typedArray.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		int inactiveColor = typedArray.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);

		// strokeWidth is read from the activeRadius attribute. Like radius and spacing, it is a
		// dimension in pixels.
		radius = typedArray.getDimension(R.styleable.CircleFlowIndicator_radius, 4);
		spacing = typedArray.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, radius * 2 + radius);
		strokeWidth = typedArray.getDimension(R.styleable.CircleFlowIndicator_activeRadius, 0.5f);
		fadeDelay = typedArray.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		typedArray.recycle();
		initPaints(activeColor, inactiveColor, activeType, inactiveType);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Without a flow the width is sized for three circles. The sum equals (count - 1) *
			// spacing + 2 * radius, plus padding and one pixel; for example, 3 circles of radius 4
			// spaced 12 give 24 + 8 + 1 = 33.
			int count = 3;
			if (viewFlow != null) {
				count = viewFlow.getViewsCount();
			}
			float scaleSpacing = spacing - 2 * radius;
			result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + ((count - 1) * scaleSpacing) + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private void startFadeOut() {
		// A zero delay never fades. While a task still counts, its counter restarts instead of
		// starting a second task, so scrolling postpones the fade. reset tells whether the task
		// was still counting when it restarted.
		if (fadeDelay > 0) {
			if (fadeTask == null || !fadeTask.reset()) {
				fadeTask = new FadeTask();
				fadeTask.execute();
			}
		}
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// With radius 4 this gives 9 pixels plus padding.
			result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private void initPaints(int activeColor, int inactiveColor, int activeType, int inactiveType) {
		// Unknown type values fall back to stroke for the inactive paint and to fill for the
		// active one.
		switch (inactiveType) {
		case STYLE_FILL:
			inactivePaint.setStyle(Paint.Style.FILL);
			break;
		default:
			inactivePaint.setStyle(Paint.Style.STROKE);
			break;
		}
		inactivePaint.setColor(inactiveColor);

		switch (activeType) {
		case STYLE_STROKE:
			activePaint.setStyle(Paint.Style.STROKE);
			break;
		default:
			activePaint.setStyle(Paint.Style.FILL);
			break;
		}
		activePaint.setColor(activeColor);
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		setVisibility(View.VISIBLE);
		startFadeOut();
		viewWidth = viewFlow.getWidth();
		// With 3 views 400 wide and h = 1300, the offset is 100. A zero product, before layout or
		// with no views, would make the integer modulo throw, so h is kept as is.
		if (viewFlow.getViewsCount() * viewWidth != 0) {
			currentOffset = h % (viewFlow.getViewsCount() * viewWidth);
		} else {
			currentOffset = h;
		}
		invalidate();
	}

	@Override
	public void onViewSwitched(View view, int position) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = 3;
		if (viewFlow != null) {
			count = viewFlow.getViewsCount();
		}
		float circleOffset = 0;

		final float realRadius = radius;
		// Circle i is centred at paddingLeft + radius + i * spacing, and vertically at paddingTop
		// + radius.
		float rightOfFirstDot = getPaddingLeft() + 2 * realRadius;
		float start = rightOfFirstDot - radius;
		for (int iLoop = 0; iLoop < count; iLoop++) {
			circleOffset = start + iLoop * spacing;
			canvas.drawCircle(circleOffset, getPaddingTop() + realRadius, realRadius, inactivePaint);
		}
		float cx = start;
		// Scroll pixels are scaled to circle spacing; offset 100 on 400-wide views with spacing 12
		// moves the active circle 3 pixels past the first. Until the width is known, it stays on
		// the first circle.
		if (viewWidth != 0) {
			cx = start + (currentOffset * spacing / viewWidth);
		}
		canvas.drawCircle(cx, getPaddingTop() + realRadius, realRadius + strokeWidth, activePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		startFadeOut();
		viewFlow = view;
		// The width is 0 if the flow is not laid out yet, which keeps the active circle on the
		// first dot until onScrolled reads it again.
		viewWidth = viewFlow.getWidth();
		invalidate();
	}

	private class FadeTask extends AsyncTask<Void, Void, Void> {

		private int count = 0;

		private volatile boolean running = true;

		/**
		 * Runs on a background thread until the count equals fadeDelay, which startFadeOut keeps
		 * positive. The animation is loaded here and started in onPostExecute on the main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			while (running) {
				try {
					Thread.sleep(1);
					// Counting and reset take turns, so no reset is lost or comes after the end.
					synchronized (this) {
						count++;
						if (count == fadeDelay) {
							running = false;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			fadeAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
			return null;
		}

		public synchronized boolean reset() {
			count = 0;
			return running;
		}

		@Override
		protected void onPostExecute(Void result) {
			fadeAnimation.setAnimationListener(listener);
			startAnimation(fadeAnimation);
		}
	}
}
