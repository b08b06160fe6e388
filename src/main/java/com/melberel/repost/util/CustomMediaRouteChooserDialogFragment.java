/*
 * Makes the chooser fragment create CustomMediaRouteChooserDialog instead of the stock chooser
 * dialog.
 */
package com.melberel.repost.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialogFragment;

public class CustomMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {

    @Override
    public CustomMediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new CustomMediaRouteChooserDialog(context);
    }
}
