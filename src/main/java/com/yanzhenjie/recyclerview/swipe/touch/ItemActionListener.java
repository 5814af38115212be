package com.yanzhenjie.recyclerview.swipe.touch;

/**
 * Listens to the swipe and move of an item, by adapter position.
 */
public interface ItemActionListener {

    /**
     * The item at this adapter position was swiped away.
     */
    void onSwiped(int adapterPosition);

    /**
     * The dragged item wants to move from one adapter position to another.
     *
     * @return true if the item was moved.
     */
    boolean onMove(int fromAdapterPosition, int toAdapterPosition);
}
