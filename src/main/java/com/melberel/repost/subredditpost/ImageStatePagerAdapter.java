package com.melberel.repost.subredditpost;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.melberel.repost.data.PostItem;

import io.realm.RealmResults;

/**
 * One ImageItemFragment per post of the live results; the pager is told when the results grow,
 * e.g. when the launcher loads the next page while the viewer is open.
 */
public class ImageStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Live results; the page count follows them as they change.
     */
    private final RealmResults<PostItem> items;
    private ImageItemFragment currentFragment;

    public ImageStatePagerAdapter(FragmentManager fm, RealmResults<PostItem> items) {
        super(fm);
        this.items = items;
        // A closed viewer's pages are left alone.
        items.addChangeListener(results -> {
            if (!fm.isDestroyed()) notifyDataSetChanged();
        });
    }

    @Override
    public Fragment getItem(int position) {
        // Only the index is passed, and a new fragment is made each time the pager needs this
        // page.
        return ImageItemFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The pager calls this with the page on screen, so it is remembered as the current fragment.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // getItem only makes ImageItemFragment, so this cast holds.
        currentFragment = (ImageItemFragment) object;
    }

    /**
     * The page on screen; null before the pager has shown one.
     */
    public ImageItemFragment getCurrentImageFragment() {
        return currentFragment;
    }
}
