package com.melberel.repost.albumdetails;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.melberel.repost.data.AlbumItem;

import io.realm.RealmResults;

/**
 * One AlbumItemFragment per image of the album.
 */
public class AlbumStatePagerAdapter extends FragmentStatePagerAdapter {
    private final RealmResults<AlbumItem> items;
    private AlbumItemFragment currentFragment;

    public AlbumStatePagerAdapter(FragmentManager fm, RealmResults<AlbumItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment gets only its position and looks up the image itself.
        return AlbumItemFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Live Realm results, so the page count follows the stored album.
        return items.size();
    }

    /**
     * The pager calls this with the page on screen, so it is remembered as the current fragment.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every page comes from getItem as an AlbumItemFragment, so the cast holds.
        currentFragment = (AlbumItemFragment) object;
    }

    /**
     * The page on screen; null before the pager has shown one.
     */
    public AlbumItemFragment getCurrentImageFragment() {
        return currentFragment;
    }
}
