package com.melberel.repost.data;

/**
 * One entry of the sort drawer: the label shown and its query suffix from
 * Constants.sortExtensions.
 */
public class SortItem {
    private String name;
    private String extension;

    /**
     * Neither value is checked. extension has no getter here.
     */
    public SortItem(String name, String extension) {
        this.name = name;
        this.extension = extension;
    }

    public String getName() {
        return name;
    }
}
