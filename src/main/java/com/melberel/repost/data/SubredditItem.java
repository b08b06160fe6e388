package com.melberel.repost.data;

import io.realm.RealmObject;

/**
 * A subreddit of the drawer as stored in Realm; the drawer lists them by ascending position.
 * url and over18 are kept as given (the app passes null and false).
 */
public class SubredditItem extends RealmObject {
    private int position;
    private String displayName;
    private String url;
    private boolean over18;

    public SubredditItem(int position, String displayName, String url, boolean over18) {
        this.position = position;
        this.displayName = displayName;
        this.url = url;
        this.over18 = over18;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Nothing here keeps positions unique; moving an entry means rewriting the others so the
     * ascending order holds.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public String getDisplayName() {
        return displayName;
    }
}
