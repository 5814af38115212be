/*
 * Lets a caller choose, separately for each view holder in a list, the drag flags and swipe flags,
 * each returned as an int.
 */
package com.yanzhenjie.recyclerview.swipe.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Provides the drag and swipe flags of an item.
 */
public interface SwipeFlagsProvider {

    int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
