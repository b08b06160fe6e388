/*
 * Opens the launcher's sort drawer from the menu and taps two sort rows. It checks that the stored
 * posts are replaced in that sort's order and that Constants.sortPosition records the chosen row.
 * A live RealmResults over PostItem is read after each tap, so its first titles show which feed
 * loaded.
 */
package com.melberel.repost.sortdrawer;

import android.support.v7.widget.RecyclerView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SortTest extends AppTestCase {

    @Test
    public void tappingASortReloadsTheGridInThatOrder() throws Exception {
        LauncherActivity activity = startLauncher();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PostItem> posts = realm.where(PostItem.class).findAll();
        shadowOf(activity).clickMenuItem(R.id.sort);
        RecyclerView rows = activity.findViewById(R.id.rightDrawer);

        // "new": newest first
        tapRow(rows, 1);
        waitFor(() -> posts.size() > 0 && posts.get(0).getTitle().equals("Purple rain on the window"));
        // Row 1 of the sort drawer is stored as sortPosition 1.
        assertEquals(1, Constants.sortPosition);
        assertEquals("Pink blossom outside the office", posts.get(1).getTitle());

        // "top (week)": the week's best scores, the second five days old
        tapRow(activity.findViewById(R.id.rightDrawer), 6);
        waitFor(() -> posts.size() > 0 && posts.get(0).getTitle().equals("Green valley after the rain"));
        assertEquals("Tiny hat for a tiny dog", posts.get(1).getTitle());
        realm.close();
    }

    private static void tapRow(RecyclerView rows, int position) {
        // Idling first lets the drawer lay out, so a view holder exists for this adapter position.
        shadowOf(getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // the drawer closes for 250 ms before the grid reloads
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
