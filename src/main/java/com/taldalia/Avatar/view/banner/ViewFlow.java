/*
 * Keeps at most three adapter views as children and moves between them by scrolling. Swipes pass
 * through onInterceptTouchEvent and onTouchEvent, which pick a target page on release. snapTo
 * animates with a Scroller, and computeScroll drives each frame and then calls switchTo to move
 * currentPosition and reload the window. setSelection jumps at once, and the adapter observer runs
 * it on every data change.
 */
package com.taldalia.Avatar.view.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Pages through its adapter's views one screen width at a time: swiped by hand, or moved on by one
 * page every time span while auto flow is on and the flow is showing.
 * <p>
 * The page of adapter position p is laid out at x = p * width and the flow scrolls to the shown
 * page, so the scroll offset modulo (getViewsCount() * width) tells an indicator where in the cycle
 * it is. Only the shown page and its two neighbours are kept as children.
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        void onViewSwitched(View view, int position);
    }

    private static final int INVALID = -1;

    private Adapter adapter;
    private int currentPosition = 0;
    /**
     * Target of an animated snap, applied by computeScroll once the Scroller finishes.
     */
    private int nextPosition = INVALID;
    /** Pages in one cycle of an endless adapter (the number of banners); 0 = the adapter's count. */
    private int sideBuffer = 0;
    /**
     * Page views keyed by adapter position; after loadPages it holds only the current position and
     * its neighbours.
     */
    private final SparseArray<View> loaded = new SparseArray<View>();

    private ViewFlowIndicator indicator;
    private ViewSwitchListener switchListener;

    private long timeSpan = 3000L;
    private boolean showing = false;
    private boolean autoFlow = false;
    /**
     * Bound to the main looper, so the auto-flow runnable always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging = false;
    private final int touchSlop;
    private final int minFlingVelocity;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change rebuilds the pages at the current position; loadPages clamps it if
            // the list shrank.
            setSelection(currentPosition);
        }

        @Override
        public void onInvalidated() {
            setSelection(currentPosition);
        }
    };

    private final Runnable flowRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoFlow) {
                return;
            }
            if (showing && !dragging && adapter != null && adapter.getCount() > 1) {
                snapTo(currentPosition + 1);
            }
            // Re-posts even after skipping a step, so the timer keeps running while the flow is
            // hidden or being dragged.
            handler.postDelayed(this, timeSpan);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // A fling must reach four times the system minimum velocity; a slower release snaps to the
        // nearest page instead.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setFlowIndicator(ViewFlowIndicator flowIndicator) {
        indicator = flowIndicator;
        indicator.setViewFlow(this);
    }

    public void setViewSwitchListener(ViewSwitchListener listener) {
        switchListener = listener;
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void startAutoFlow() {
        autoFlow = true;
        // Removing first keeps a repeated call from queueing a second runnable and doubling the
        // pace.
        handler.removeCallbacks(flowRunnable);
        handler.postDelayed(flowRunnable, timeSpan);
    }

    public void stopAutoFlow() {
        autoFlow = false;
        handler.removeCallbacks(flowRunnable);
    }

    /** The number of distinct pages: the side buffer when set, else the adapter's count. */
    public int getViewsCount() {
        if (adapter == null) {
            return 0;
        }
        // An endless adapter with 4 banners reports Integer.MAX_VALUE, and a side buffer of 4
        // makes this return 4.
        return sideBuffer > 0 ? Math.min(sideBuffer, adapter.getCount()) : adapter.getCount();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Every adapter change starts again at position 0; a null adapter empties the flow.
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return loaded.get(currentPosition);
    }

    /** Shows the page of this adapter position at once, with fresh views. */
    @Override
    public void setSelection(int position) {
        // Stopping the Scroller and clearing nextPosition first keeps a running snap from later
        // overriding the new position.
        scroller.forceFinished(true);
        nextPosition = INVALID;
        currentPosition = position;
        removeAllViewsInLayout();
        loaded.clear();
        loadPages();
        // Before layout the width is 0, so this scrolls to 0; onLayout later aligns to
        // currentPosition times the real width.
        scrollTo(currentPosition * getWidth(), 0);
        notifySwitched();
    }

    /** Keeps the current page and its neighbours as children, dropping the others. */
    private void loadPages() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 0) {
            // Clamped into 0..count-1; with an empty adapter the position is left as it is and no
            // pages load.
            currentPosition = Math.max(0, Math.min(count - 1, currentPosition));
        }
        // Walks backwards so that removeAt does not shift entries still to be visited.
        for (int i = loaded.size() - 1; i >= 0; i--) {
            int pos = loaded.keyAt(i);
            if (pos < currentPosition - 1 || pos > currentPosition + 1 || pos >= count) {
                removeViewInLayout(loaded.valueAt(i));
                loaded.removeAt(i);
            }
        }
        // At position 5 of 10 this loads 4, 5 and 6; at position 0 it loads only 0 and 1.
        for (int pos = Math.max(0, currentPosition - 1); pos <= Math.min(count - 1, currentPosition + 1); pos++) {
            if (loaded.get(pos) == null) {
                View child = adapter.getView(pos, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                // With preventRequestLayout true, each add skips its own layout request; the
                // single requestLayout below covers them all.
                addViewInLayout(child, -1, params, true);
                loaded.put(pos, child);
            }
        }
        requestLayout();
        invalidate();
    }

    private void notifySwitched() {
        View view = loaded.get(currentPosition);
        if (view == null) {
            return;
        }
        if (switchListener != null) {
            switchListener.onViewSwitched(view, currentPosition);
        }
        if (indicator != null) {
            indicator.onViewSwitched(view, currentPosition);
        }
    }

    /** Scrolls to the page at target, at most one page away from the current one. */
    private void snapTo(int target) {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        // From page 2 a target of 5 becomes 3, and from page 0 a target of -1 becomes 0.
        target = Math.max(currentPosition - 1, Math.min(currentPosition + 1, target));
        target = Math.max(0, Math.min(count - 1, target));
        if (getWidth() == 0) {
            // Not laid out yet: nothing to animate.
            switchTo(target);
            return;
        }
        nextPosition = target;
        // Measured from the current scroll, so a release mid-drag animates only the rest: width
        // 1080, scrollX 1300 and target 2 give dx 860.
        int dx = target * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, 500);
        invalidate();
    }

    private void switchTo(int position) {
        // Switching to the page already shown does nothing, so snapping back after a short drag
        // neither reloads nor reports.
        if (position != currentPosition) {
            currentPosition = position;
            loadPages();
            notifySwitched();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        } else if (nextPosition != INVALID) {
            int position = nextPosition;
            nextPosition = INVALID;
            switchTo(position);
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (indicator != null) {
            // Every scroll step, whether from a drag or the Scroller, is passed on to the
            // indicator.
            indicator.onScrolled(h, v, oldh, oldv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < loaded.size(); i++) {
            loaded.valueAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < loaded.size(); i++) {
            // With width 1080, the page at position 3 sits at x 3240, and scrolling to 3240 shows
            // it.
            int x = loaded.keyAt(i) * width;
            loaded.valueAt(i).layout(x, 0, x + width, bottom - top);
        }
        // Skipped during a drag or animation, so a layout pass in mid-gesture does not make the
        // page jump.
        if (!dragging && scroller.isFinished()) {
            scrollTo(currentPosition * width, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the flow after reattach, because onDetachedFromWindow removes the post but
        // leaves autoFlow set.
        if (autoFlow) {
            startAutoFlow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(flowRunnable);
        super.onDetachedFromWindow();
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A touch landing during an animation stops it and takes over at once, so the
                // finger catches the moving page.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The gesture is taken over only past the touch slop, so taps still reach the page
                // views; resetting lastX stops the first step jumping by the slop.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = lastX = ev.getX();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger right lowers the scroll offset, so the content follows the
                // finger.
                scrollBy((int) (lastX - ev.getX()), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = currentPosition;
                // CANCEL skips the velocity check and snaps back to the current page.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // A positive velocity is a swipe to the right, which goes back one page.
                    if (velocity > minFlingVelocity) {
                        target = currentPosition - 1;
                    } else if (velocity < -minFlingVelocity) {
                        target = currentPosition + 1;
                    } else {
                        // A slow release snaps to the nearest page: scrollX 1700 at width 1080
                        // gives 1.57, which rounds to page 2.
                        target = Math.round(getScrollX() / (float) getWidth());
                    }
                }
                // Released after every gesture; track obtains a fresh tracker on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                snapTo(target);
                break;
            default:
                break;
        }
        return true;
    }
}
