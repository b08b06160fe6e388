package com.melberel.repost.customtabs;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melberel.repost.R;

/**
 * The custom tab's copy menu item: puts the page's link, sent as the intent data, on the clipboard.
 */
public class CopyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "link" only describes the clip; its text is the page address from the intent
        // data. The toast shows after every copy.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", intent.getDataString()));
        Toast.makeText(context, R.string.link_copied, Toast.LENGTH_SHORT).show();
    }
}
