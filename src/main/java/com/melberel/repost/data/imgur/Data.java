package com.melberel.repost.data.imgur;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An album's image count and its images, in album order.
 */
public class Data {
    @SerializedName("images_count")
    private int imagesCount;
    /**
     * Null if the response has no images field; imagesCount is read separately and need not match
     * its size.
     */
    private List<Image> images;

    public int getImagesCount() {
        return imagesCount;
    }

    public List<Image> getImages() {
        return images;
    }
}
