package com.melberel.repost.data.reddit;

/**
 * One preview image; source is its full size.
 */
public class Image {
    /**
     * Null if the preview image has no source field.
     */
    private Source source;

    public Source getSource() {
        return source;
    }
}
