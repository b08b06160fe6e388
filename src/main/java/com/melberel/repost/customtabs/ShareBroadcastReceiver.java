package com.melberel.repost.customtabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The custom tab's share menu item: shares the page's link, which the tab sends as the intent
 * data, as text.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Plain text, so any app that takes shared text is offered.
        shareIntent.setType("text/plain");
        // The intent data as a string; null when the tab sent none.
        shareIntent.putExtra(Intent.EXTRA_TEXT, intent.getDataString());

        // Started from a receiver, so the chooser needs a task of its own.
        Intent chooser = Intent.createChooser(shareIntent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
