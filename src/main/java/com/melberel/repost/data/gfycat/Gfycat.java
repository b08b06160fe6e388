package com.melberel.repost.data.gfycat;

/**
 * Holds a single GfyItem; the field stays null until setGfyItem is called.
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
