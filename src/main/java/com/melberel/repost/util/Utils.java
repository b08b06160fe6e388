package com.melberel.repost.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.util.Set;

/**
 * Singleton with API level checks and screen measurements shared by the activities.
 */
public class Utils {

    private static Utils instance;

    protected Utils() {
        // Called only for the singleton pattern
    }

    public static Utils getInstance() {
        // Created on first use; later calls return the same instance.
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Joins the set for logging, e.g. "[a, b]".
     */
    public String setToString(Set<String> set) {
        StringBuilder sb = new StringBuilder("[");
        for (String s : set) {
            // A length over 1 means an element is already in, so commas go only between items; an
            // empty set gives "[]".
            if (sb.length() > 1) sb.append(", ");
            sb.append(s);
        }
        return sb.append("]").toString();
    }

    /**
     * The theme's action bar height in pixels, 0 when the theme gives none.
     */
    public int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the dimension to pixels with the display density, e.g. 56dp at density 3 is
            // 168.
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The system status bar height in pixels, 0 when the system defines none.
     */
    public int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which gives 0 pixels.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The system navigation bar height for the current orientation in pixels, 0 when the system
     * defines none.
     */
    public int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        boolean portrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Landscape has its own resource, since the bar's height differs by orientation.
        int id = resources.getIdentifier(portrait ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when any part of the view lies inside the container, both measured in window
     * coordinates.
     */
    public boolean isViewInBounds(View container, ImageView view) {
        int[] c = new int[2];
        int[] v = new int[2];
        container.getLocationInWindow(c);
        view.getLocationInWindow(v);
        // Right and bottom are left plus width and top plus height, in window pixels.
        Rect bounds = new Rect(c[0], c[1], c[0] + container.getWidth(), c[1] + container.getHeight());
        // Edges that only touch do not count; intersects needs at least one pixel of overlap.
        return bounds.intersects(v[0], v[1], v[0] + view.getWidth(), v[1] + view.getHeight());
    }
}
