package com.melberel.repost.data;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A multireddit of the drawer as stored in Realm: a name, its place in the list and its
 * subreddits. Like a Realm list field, subList reads as an empty list, never null, so
 * setSubList(null) clears it.
 */
public class MultiredditItem extends RealmObject {
    private String displayName;
    private int position;
    private RealmList<MultiSubItem> subList;

    /**
     * Lets Realm create the object; fields start as null and 0.
     */
    public MultiredditItem() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public RealmList<MultiSubItem> getSubList() {
        // A list made here is kept in the field, so later calls return that same list.
        if (subList == null)
            subList = new RealmList<>();
        return subList;
    }

    public void setSubList(RealmList<MultiSubItem> subList) {
        this.subList = subList;
    }
}
