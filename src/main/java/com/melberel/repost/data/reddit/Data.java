package com.melberel.repost.data.reddit;

import java.util.List;

/**
 * The posts of a listing page and the after tag naming its last post; after is null on the last
 * page.
 */
public class Data {
    private List<Child> children;
    /**
     * Sent back as the after query of the next request; null there leaves the parameter out.
     */
    private String after;

    public List<Child> getChildren() {
        return children;
    }

    public String getAfter() {
        return after;
    }
}
