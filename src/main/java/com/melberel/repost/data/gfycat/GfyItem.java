package com.melberel.repost.data.gfycat;

/**
 * A Gfycat clip; mp4Url is where its MP4 is served.
 */
public class GfyItem {
    /**
     * Gson fills it by field name; null when the JSON lacks it.
     */
    private String mp4Url;

    public String getMp4Url() {
        return mp4Url;
    }
}
