package com.yanzhenjie.recyclerview.swipe.touch;

/**
 * Basic recyclerView handel swipe and drag attach with {@link android.support.v7.widget.RecyclerView}.
 */
public class SwipeItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {

    private SwipeTouchCallback touchCallback;

    /**
     * The default construction method.
     */
    public SwipeItemTouchHelper() {
        this(new SwipeTouchCallback());
    }

    private SwipeItemTouchHelper(SwipeTouchCallback callback) {
        super(callback);
        this.touchCallback = callback;
    }

    /**
     * Set an actionListener to listen swipe and move position.
     *
     * @param listener the {@link ItemActionListener} referent.
     */
    public void setActionListener(ItemActionListener listener) {
        touchCallback.setActionListener(listener);
    }

    /**
     * Set an flagsProvider to provide drag and swipe flags.
     *
     * @param provider the {@link SwipeFlagsProvider} referent.
     */
    public void setFlagsProvider(SwipeFlagsProvider provider) {
        touchCallback.setFlagsProvider(provider);
    }

    /**
     * Set an clearListener to provide clear.
     *
     * @param clearListener the {@link ClearListener} referent.
     */
    public void setClearListener(ClearListener clearListener) {
        this.touchCallback.setClearListener(clearListener);
    }

    /**
     * set swipe enabled.
     *
     * @param enabled true or false.
     */
    public void setSwipeEnabled(boolean enabled) {
        touchCallback.setSwipeEnabled(enabled);
    }

    public ItemActionListener getActionListener() {
        return touchCallback.getActionListener();
    }

    /**
     * set long press drag enabled.
     *
     * @param enabled true or false.
     */
    public void setLongPressDragEnabled(boolean enabled) {
        touchCallback.setLongPressDragEnabled(enabled);
    }

    public SwipeFlagsProvider getFlagsProvider() {
        return touchCallback.getFlagsProvider();
    }

    public boolean isSwipeEnabled() {
        return touchCallback.isItemViewSwipeEnabled();
    }

    public boolean isLongPressDragEnabled() {
        return touchCallback.isLongPressDragEnabled();
    }

    public ClearListener getClearListener() {
        return touchCallback.getClearListener();
    }
}
