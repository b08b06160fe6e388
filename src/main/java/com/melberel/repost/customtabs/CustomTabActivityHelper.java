package com.melberel.repost.customtabs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;

/**
 * Opens links in a custom tab when a browser that offers them is installed, and keeps a
 * connection to that browser while an activity is started so it can warm up.
 */
public class CustomTabActivityHelper {

    /**
     * Non-null only while bound, so bind and unbind each take effect once.
     */
    private CustomTabsServiceConnection mConnection;

    /**
     * Without a custom-tabs browser the link opens with a plain VIEW intent.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        // A null package list lets it choose among all installed browsers with custom tab support;
        // a null result means there are none.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            // Pinning the package makes the tab open in the browser found just above.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public void bindCustomTabsService(Activity activity) {
        // A second bind while connected does nothing.
        if (mConnection != null) return;
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) return;

        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Asks the browser to start up ahead of the first launch; 0 is the flags value.
                client.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // A browser that refuses the binding leaves no connection to unbind.
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection)) {
            mConnection = null;
        }
    }

    public void unbindCustomTabsService(Activity activity) {
        if (mConnection == null) return;
        // Clearing the field lets a later bind start over.
        activity.unbindService(mConnection);
        mConnection = null;
    }
}
