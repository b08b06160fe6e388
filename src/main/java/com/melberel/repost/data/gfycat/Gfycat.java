package com.melberel.repost.data.gfycat;

/**
 * Holds a single GfyItem, filled from the response JSON; null when the response has none.
 */
public class Gfycat {
    private GfyItem gfyItem;

    public GfyItem getGfyItem() {
        return gfyItem;
    }

    public void setGfyItem(GfyItem gfyItem) {
        this.gfyItem = gfyItem;
    }
}
