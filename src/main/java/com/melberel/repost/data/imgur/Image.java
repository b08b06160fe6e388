package com.melberel.repost.data.imgur;

/**
 * One album image: its direct link and its title, which is null when the image has none.
 */
public class Image {
    /**
     * Gson fills both fields by name; either is null when absent.
     */
    private String link;
    private String title;

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
