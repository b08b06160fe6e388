package com.melberel.repost.data.reddit;

import com.google.gson.annotations.SerializedName;

/**
 * The fields of one post. The permalink comes back relative; thumbnail may be a word such as
 * "nsfw" or "default" instead of a URL, and preview is null when reddit has none.
 */
public class Data_ {
    private String id;
    private String url;
    private String permalink;
    private String thumbnail;
    private String title;
    @SerializedName("over_18")
    private boolean over18;
    private Preview preview;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isOver18() {
        return over18;
    }

    public void setOver18(boolean over18) {
        this.over18 = over18;
    }

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }
}
