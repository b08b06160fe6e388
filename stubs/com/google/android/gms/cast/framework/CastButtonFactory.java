// Stand-in for the Cast framework's CastButtonFactory: readies the menu's media route button.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /**
     * The item must carry a MediaRouteActionProvider (set in the menu XML); its chooser starts
     * sessions on the shared CastContext, which is made here if it does not exist yet.
     */
    public static void setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("The menu has no item " + menuResourceId);
        }
        if (!(MenuItemCompat.getActionProvider(item) instanceof MediaRouteActionProvider)) {
            throw new IllegalArgumentException("The menu item has no MediaRouteActionProvider");
        }
        // Unlike the Cast framework, no route selector is set on the provider here.
        CastContext.getSharedInstance(context);
    }
}
