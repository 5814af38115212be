/*
 * A single callback reporting which view holder became selected and under which action state.
 */
package com.yanzhenjie.recyclerview.swipe.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Listens to the change of the selected (swiped or dragged) item.
 */
public interface ClearListener {

    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);
}
