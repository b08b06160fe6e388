/*
 * Stores one subreddit of a multireddit in Realm: its position in the list, name, link and adult
 * flag.
 */
package com.melberel.repost.data;

import io.realm.RealmObject;

/**
 * A subreddit inside a multireddit's list; shaped like SubredditItem.
 */
public class MultiSubItem extends RealmObject {
    private int position;
    private String displayName;
    private String url;
    private boolean over18;

    public MultiSubItem(int position, String displayName, String url, boolean over18) {
        this.position = position;
        this.displayName = displayName;
        this.url = url;
        this.over18 = over18;
    }

    /**
     * Only the name has a getter; position, url and over18 are stored but not read here.
     */
    public String getDisplayName() {
        return displayName;
    }
}
