/*
 * Runs a Cast session from start to end. The toolbar's media route button opens the app's chooser,
 * picking its route connects, and the messages the device received are read back from the log. The
 * test checks that connecting sends one fixed message, that opening a post and paging each send
 * the image with its title, that hiding the caption resends the image with empty text, and that
 * paging after the session ends sends nothing more.
 */
package com.melberel.repost.cast;

import android.app.Dialog;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.subredditpost.ImageActivity;
import com.melberel.repost.util.CustomMediaRouteChooserDialog;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CastTest extends AppTestCase {

    @Test
    public void castsThePausedImageThenEachPostShownUntilTheSessionEnds() throws Exception {
        LauncherActivity launcher = startLauncher();

        // The toolbar's media route button opens the app's chooser; its one route is the stand-in device.
        Toolbar toolbar = launcher.findViewById(R.id.toolbar);
        MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.media_route_menu_item)).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomMediaRouteChooserDialog);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The route list is the first child of the chooser's content view, and item 0 is the
        // device the session connects to.
        ListView routes = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(routes).performItemClick(0);
        // The chooser closes once a route is picked, and only then are messages checked.
        waitFor(() -> !chooser.isShowing());
        String paused = "{\"data\":\"https://s3.amazonaws.com/Repost/images/repost_1050px.png\", \"text\":\"Ready to Cast\"}";
        // Connecting alone produces exactly one message, the fixed paused one above.
        assertEquals(List.of(paused), received());

        // Tapping a post casts it with its title, paging casts the next, hiding the caption drops the text.
        RecyclerView grid = launcher.findViewById(R.id.list);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The condition already holds, so waitFor just idles the main looper once, letting the
        // viewer's first message go out.
        waitFor(() -> true);
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Paging to item 1 casts the second post. The caption toggle then resends that same image
        // with empty text, which makes four messages in all.
        pager.setCurrentItem(1, false);
        viewer.findViewById(R.id.action_item_caption).performClick();
        String host = server.getBaseUrl();
        assertEquals(List.of(paused,
                "{\"data\":\"" + host + "i.redd.it/red.png\", \"text\":\"Red barn at dusk\"}",
                "{\"data\":\"" + host + "i.redd.it/orange.png\", \"text\":\"Orange tabby on the windowsill\"}",
                "{\"data\":\"" + host + "i.redd.it/orange.png\", \"text\":\"\"}"), received());

        // Once the session has ended, paging sends nothing more.
        CastContext.getSharedInstance(launcher).getSessionManager().endCurrentSession(true);
        // After the session ends, paging still moves the pager to item 2, but the message count
        // stays at four.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(4, received().size());
    }

    /** The messages the stand-in device has logged receiving on the app's namespace, in order. */
    private static List<String> received() {
        // Only log lines with this prefix are counted, and the text after the prefix is the
        // message body.
        String prefix = "Stand-in TV received on urn:x-cast:com.melberel.repost: ";
        List<String> messages = new ArrayList<>();
        // Messages are collected from the CastDevice log tag in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CastDevice"))
            if (item.msg.startsWith(prefix)) messages.add(item.msg.substring(prefix.length()));
        return messages;
    }
}
