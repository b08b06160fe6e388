package com.melberel.repost.data.reddit;

import java.util.List;

/**
 * The preview images reddit made for a post.
 */
public class Preview {
    /**
     * Not set in this class, so it stays null unless filled from outside.
     */
    private List<Image> images;

    public List<Image> getImages() {
        return images;
    }
}
