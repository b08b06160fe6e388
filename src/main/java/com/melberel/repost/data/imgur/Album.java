package com.melberel.repost.data.imgur;

/**
 * An Imgur album response; the album itself sits in the data holder.
 */
public class Album {
    /**
     * Null when the response has no data field, and getData passes that on.
     */
    private Data data;

    public Data getData() {
        return data;
    }
}
