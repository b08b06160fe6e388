package com.melberel.repost.sort;

/**
 * Moves a dragged row from one list index to another; returns whether it moved.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Indices are adapter positions; the row at fromPosition ends at toPosition.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
