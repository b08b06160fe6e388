/*
 * Media route chooser dialog whose theme follows the platform: Material light dialog when Utils
 * reports Lollipop, Holo light dialog otherwise.
 */
package com.melberel.repost.util;

import android.content.Context;
import android.support.v7.app.MediaRouteChooserDialog;

public class CustomMediaRouteChooserDialog extends MediaRouteChooserDialog {

    public CustomMediaRouteChooserDialog(Context context) {
        this(context, Utils.getInstance().hasLollipop() ?
                android.R.style.Theme_Material_Light_Dialog :
                android.R.style.Theme_Holo_Light_Dialog);
    }

    /**
     * Lets a caller choose the theme directly instead of using the version check.
     */
    public CustomMediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
    }
}
