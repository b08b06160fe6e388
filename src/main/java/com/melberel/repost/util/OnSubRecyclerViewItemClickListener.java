package com.melberel.repost.util;

import android.view.View;

/**
 * Same shape as OnRecyclerViewItemClickListener, kept as a distinct type for nested lists.
 */
public interface OnSubRecyclerViewItemClickListener {
    /**
     * @param view Touched View
     * @param position Adapter position of the item clicked
     */
    void onItemClick(View view, int position);
}
