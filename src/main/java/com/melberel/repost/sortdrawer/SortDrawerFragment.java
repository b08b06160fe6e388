/*
 * Builds the right-hand sort drawer: a vertical list with one entry per name in
 * Constants.sortNames, each paired with the entry at the same index in Constants.sortExtensions
 * and shown through SortDrawerAdapter. The list's width is set to two thirds of the launcher's
 * drawer width. getInstance hands out one shared fragment, and onDestroy clears it so the next
 * call builds a new one. onCreateView needs LauncherActivity.getInstance() to return a live
 * activity, because it uses it for the layout manager and the width.
 */
package com.melberel.repost.sortdrawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melberel.repost.R;
import com.melberel.repost.data.SortItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;

import java.util.ArrayList;

public class SortDrawerFragment extends Fragment {
    private final String TAG = "SortFrag";

    /**
     * Holds the one shared fragment; getInstance fills it when null and onDestroy sets it back to
     * null.
     */
    private static SortDrawerFragment sortDrawerFragment;

    private SortDrawerAdapter sortDrawerAdapter;

    @BindView(R.id.rightDrawer)
    RecyclerView mRightDrawerList;

    public static SortDrawerFragment getInstance() {
        if (sortDrawerFragment == null) {
            sortDrawerFragment = new SortDrawerFragment();
        }
        return sortDrawerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sort_drawer, container, false);
        ButterKnife.bind(this, v);

        ArrayList<SortItem> sortItems = new ArrayList<>();
        // The index i also reads sortExtensions, so that array must be at least as long as
        // sortNames or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < Constants.sortNames.length; i++) {
            sortItems.add(new SortItem(Constants.sortNames[i], Constants.sortExtensions[i]));
        }

        // Improve RecyclerView performance and set layout manager
        mRightDrawerList.setHasFixedSize(true);
        mRightDrawerList.setLayoutManager(new LinearLayoutManager(LauncherActivity.getInstance(), LinearLayoutManager.VERTICAL, false));
        mRightDrawerList.setItemAnimator(new DefaultItemAnimator());

        // Create the adapter and set items
        sortDrawerAdapter = new SortDrawerAdapter(sortItems);
        mRightDrawerList.setAdapter(sortDrawerAdapter);

        ViewGroup.LayoutParams layoutParams = mRightDrawerList.getLayoutParams();
        // Integer math multiplies before dividing, so a drawer width of 1000 gives 2000 / 3 = 666
        // with a single truncation.
        layoutParams.width = LauncherActivity.getInstance().getDrawerWidth() * 2 / 3;
        mRightDrawerList.setLayoutParams(layoutParams);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this reset, getInstance would keep returning the destroyed fragment instead of
        // creating a fresh one.
        sortDrawerFragment = null;
    }
}
