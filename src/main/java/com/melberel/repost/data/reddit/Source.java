package com.melberel.repost.data.reddit;

/**
 * Where a preview image is served.
 */
public class Source {
    /**
     * Not set in this class, so getUrl returns null unless filled from outside.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
