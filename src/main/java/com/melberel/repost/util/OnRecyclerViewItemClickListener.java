package com.melberel.repost.util;

import android.view.View;

/**
 * Callback for taps on a RecyclerView item, reporting the view and its adapter position.
 */
public interface OnRecyclerViewItemClickListener {
    /**
     * @param view Touched View
     * @param position Adapter position of the item clicked
     */
    void onItemClick(View view, int position);
}
