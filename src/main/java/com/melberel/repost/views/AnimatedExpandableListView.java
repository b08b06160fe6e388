package com.melberel.repost.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The drawer's expandable list; groups expand and collapse through ExpandableListView's own
 * expandGroup, collapseGroup and isGroupExpanded, without extra animation.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Only the constructor taking attributes is declared, the one layout inflation calls.
     */
    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adapters supply their children through getRealChildView and getRealChildrenCount; the list's
     * own child calls are routed to them.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Final, so a subclass supplies children only through getRealChildView; the list's call
         * passes straight through with its arguments unchanged.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        /**
         * Final as well, so the count the list sees for a group is always getRealChildrenCount for
         * that group.
         */
        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
