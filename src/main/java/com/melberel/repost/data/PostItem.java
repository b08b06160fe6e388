package com.melberel.repost.data;

import io.realm.RealmObject;

/**
 * One post of the grid as stored in Realm. image is the media link shown, album and gif hold their
 * links or the text "null", and url is the post's reddit permalink.
 */
public class PostItem extends RealmObject {
    private String id;
    private String thumb;
    private String image;
    private String album;
    private String gif;
    private String title;
    private String url;
    private boolean read;

    /**
     * Every field is stored as given, with no checks. read has no getter here.
     */
    public PostItem(String id, String thumb, String image, String album, String gif, String title, String url, boolean read) {
        this.id = id;
        this.thumb = thumb;
        this.image = image;
        this.album = album;
        this.gif = gif;
        this.title = title;
        this.url = url;
        this.read = read;
    }

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getImage() {
        return image;
    }

    /**
     * The link shown is the only field here that can change after construction.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getAlbum() {
        return album;
    }

    public String getGif() {
        return gif;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
