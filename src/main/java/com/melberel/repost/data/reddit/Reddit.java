package com.melberel.repost.data.reddit;

/**
 * A reddit listing page; all of it sits in the data holder.
 */
public class Reddit {
    /**
     * The only field, and not set in this class, so getData returns null until it is filled from
     * outside.
     */
    private Data data;

    public Data getData() {
        return data;
    }
}
