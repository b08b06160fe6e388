package com.melberel.repost.sort;

import android.os.Bundle;

import com.melberel.repost.R;
import com.melberel.repost.data.SubredditItem;

import java.util.List;

import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Screen for reordering, adding, deleting and sorting the drawer's subreddits, whose order is the
 * stored "position" field of each SubredditItem.
 */
public class SortSubsActivity extends SortListActivity<SubredditItem> {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle(R.string.edit_subs_activity);
    }

    @Override
    RealmResults<SubredditItem> getItems() {
        // Queried again on every call and sorted by position, so reads after a write see the new
        // order.
        return realm.where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING);
    }

    @Override
    String getDisplayName(SubredditItem item) {
        return item.getDisplayName();
    }

    @Override
    void storeOrder(List<SubredditItem> order) {

        // Rewrites the positions as 0..n-1 in list order, e.g. [c,a] gives c=0 and a=1.
        for (int i = 0; i < order.size(); i++) {
            order.get(i).setPosition(i);
        }
    }

    @Override
    void deleteItem(int position) {
        // Removes the object at this index of the position order from the Realm itself.
        getItems().deleteFromRealm(position);
    }

    @Override
    void addItem(String displayName) {

        RealmResults<SubredditItem> items = getItems();
        // New items go after the highest position; an empty list starts at 0.
        realm.copyToRealm(new SubredditItem(items.isEmpty() ? 0 : items.max("position").intValue() + 1, displayName, null, false));
    }
}
