package com.melberel.repost.data.reddit;

import com.google.gson.annotations.SerializedName;

/**
 * The fields of one post. The permalink comes back relative; thumbnail may be a word such as
 * "nsfw" or "default" instead of a URL, and preview is null when reddit has none.
 */
public class Data_ {
    private String id;
    private String url;
    /**
     * Relative, so it needs the reddit host in front before it can be opened.
     */
    private String permalink;
    private String thumbnail;
    private String title;
    /**
     * The JSON key is over_18; without this annotation Gson would look for over18 and leave the
     * field false.
     */
    @SerializedName("over_18")
    private boolean over18;
    private Preview preview;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPermalink() {
        return permalink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOver18() {
        return over18;
    }

    public Preview getPreview() {
        return preview;
    }
}
