package com.melberel.repost.util;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import java.util.HashMap;
import java.util.Map;

/**
 * Generates a Palette once per key and hands the kept one out on later calls, so a recycled grid
 * cell showing the same image does not generate it again.
 */
public class PaletteManager {

    private final Map<String, Palette> palettes = new HashMap<>();

    public interface Callback {
        void onPaletteReady(Palette palette);
    }

    /**
     * Calls back at once for a known key; otherwise generates off the main thread and calls back
     * when done.
     */
    public void getPalette(final String key, Bitmap bitmap, final Callback callback) {
        Palette palette = palettes.get(key);
        if (palette != null) {
            // Called back on the caller's thread for a known key, so the callback runs before
            // getPalette returns.
            callback.onPaletteReady(palette);
            return;
        }
        // Two calls for one key before the first finishes both generate, and the later result
        // replaces the earlier.
        Palette.from(bitmap).generate(generated -> {
            // Stored before the callback, so a call made from inside the callback finds it.
            palettes.put(key, generated);
            callback.onPaletteReady(generated);
        });
    }
}
