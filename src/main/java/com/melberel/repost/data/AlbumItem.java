package com.melberel.repost.data;

import io.realm.RealmObject;

/**
 * One image of an album as stored in Realm: its link and its caption.
 */
public class AlbumItem extends RealmObject {
    private String image;
    private String title;

    /**
     * Neither value is checked; both are stored as given, null included.
     */
    public AlbumItem(String image, String title) {
        this.image = image;
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
