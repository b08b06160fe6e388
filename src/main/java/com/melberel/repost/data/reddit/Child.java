package com.melberel.repost.data.reddit;

/**
 * One post of a listing; its fields sit in the data holder.
 */
public class Child {
    /**
     * Named data to match the listing JSON, which Gson maps by field name.
     */
    private Data_ data;

    public Data_ getData() {
        return data;
    }
}
