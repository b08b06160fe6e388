package com.melberel.repost.sort;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row's drag handle is pressed, so the drag can start without a long press.
 */
public interface OnStartDragListener {

    /**
     * Gets the holder of the row whose handle went down.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
