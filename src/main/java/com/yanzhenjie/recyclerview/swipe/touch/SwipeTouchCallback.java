/*
 * Supplies ItemTouchHelper with the rules for dragging and swiping RecyclerView items: which
 * directions are allowed, whether swipe and long-press drag are on, and what happens when an item
 * is swiped, moved or selected. Directions come from an optional SwipeFlagsProvider, or else from
 * defaults chosen by the layout manager. Swipes and moves are reported by adapter position to an
 * optional ItemActionListener, and selection changes go to an optional ClearListener. Both
 * switches are plain boolean fields that start false, so neither swipe nor long-press drag happens
 * until the setters turn them on.
 */
package com.yanzhenjie.recyclerview.swipe.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Callback implementation.
 */
public class SwipeTouchCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {

    private ItemActionListener actionListener;

    private SwipeFlagsProvider flagsProvider;

    private ClearListener clearListener;

    private boolean swipeEnabled;

    private boolean longPressDragEnabled;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        // A provider, when set, fully replaces the layout-based defaults for every item.
        if (flagsProvider != null) {
            dragFlags = flagsProvider.getDragFlags(recyclerView, viewHolder);
            swipeFlags = flagsProvider.getSwipeFlags(recyclerView, viewHolder);
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            // Default flags depend on the layout manager and its orientation.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Grid is tested before linear because GridLayoutManager is a subclass of
            // LinearLayoutManager and would otherwise take the linear branch. Grids get drag mask
            // 15, which is the bitwise union of 12 and 3, and no swipe.
            if (layoutManager instanceof GridLayoutManager) {
                dragFlags = 15;
                swipeFlags = 0;
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int orientation = linearLayoutManager.getOrientation();
                // 0 is the horizontal orientation
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    // Horizontal lists get drag mask 12 and swipe mask 3, the reverse of the pair
                    // that vertical lists get.
                    dragFlags = 12;
                    swipeFlags = 3;
                } else {
                    dragFlags = 3;
                    swipeFlags = 12;
                }
            } else {
                // Any other layout manager, or none at all, gets zero masks, so its items can be
                // neither dragged nor swiped unless a provider is set.
                dragFlags = 0;
                swipeFlags = 0;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Fade the item view out with its horizontal offset.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with swipe distance: for a 400-pixel-wide item, a dX of -100
            // gives 0.75 and a dX of 400 gives 0.
            final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only the adapter position is forwarded; the swipe direction is dropped.
        if (actionListener != null)
            actionListener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never swap. Otherwise the listener decides, and with no
        // listener every move is refused.
        if (source.getItemViewType() != target.getItemViewType()) return false;
        return actionListener != null && actionListener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * Set an actionListener to listen swipe and move position.
     *
     * @param actionListener the {@link ItemActionListener} referent.
     */
    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Set an flagsProvider to provide drag and swipe flags.
     *
     * @param flagsProvider the {@link SwipeFlagsProvider} referent.
     */
    public void setFlagsProvider(SwipeFlagsProvider flagsProvider) {
        this.flagsProvider = flagsProvider;
    }

    /**
     * Set an clearListener to provide clear.
     *
     * @param clearListener the {@link ClearListener} referent.
     */
    public void setClearListener(ClearListener clearListener) {
        this.clearListener = clearListener;
    }

    /**
     * set swipe enabled.
     *
     * @param swipeEnabled true or false.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The base handling runs before the listener is told of the new selection state.
        super.onSelectedChanged(viewHolder, actionState);
        if (clearListener != null) {
            clearListener.onSelectedChanged(viewHolder, actionState);
        }
    }

    /**
     * set long press drag enabled.
     *
     * @param longPressDragEnabled true or false.
     */
    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    public ItemActionListener getActionListener() {
        return actionListener;
    }

    public SwipeFlagsProvider getFlagsProvider() {
        return flagsProvider;
    }

    public ClearListener getClearListener() {
        return clearListener;
    }
}
