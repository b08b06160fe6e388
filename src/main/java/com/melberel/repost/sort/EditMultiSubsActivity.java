/*
 * Supplies the sort screen with the subList of the stored multireddit whose displayName equals the
 * "multiName" extra. The base class wraps each write in a transaction, and every write here edits
 * that one list in place.
 */
package com.melberel.repost.sort;

import android.os.Bundle;

import com.melberel.repost.data.MultiSubItem;
import com.melberel.repost.data.MultiredditItem;

import java.util.List;

import io.realm.RealmList;

/**
 * Screen for reordering, adding, deleting and sorting the subreddits of the multireddit named by
 * the extra "multiName"; their order is the order of its subList.
 */
public class EditMultiSubsActivity extends SortListActivity<MultiSubItem> {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("multiName"));
    }

    @Override
    RealmList<MultiSubItem> getItems() {
        // Requires a stored multireddit with this displayName; findFirst returns the first match.
        return realm.where(MultiredditItem.class).equalTo("displayName", getIntent().getStringExtra("multiName")).findFirst().getSubList();
    }

    @Override
    String getDisplayName(MultiSubItem item) {
        return item.getDisplayName();
    }

    @Override
    void storeOrder(List<MultiSubItem> order) {

        // The base class always passes a new ArrayList, so clearing the live list does not empty
        // order before it is re-added.
        RealmList<MultiSubItem> subList = getItems();
        subList.clear();
        subList.addAll(order);
    }

    @Override
    void deleteItem(int position) {
        getItems().remove(position);
    }

    @Override
    void addItem(String displayName) {

        RealmList<MultiSubItem> subList = getItems();
        // Passes the current size as the first argument, so a list of three gives the new item 3.
        subList.add(new MultiSubItem(subList.size(), displayName, null, false));
    }
}
