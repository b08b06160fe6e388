/*
 * Drives the launcher's left drawer through its "Add Subreddit" dialog twice. The positive button
 * appends a subreddit to the stored list and to the drawer. The neutral button loads a subreddit's
 * posts and retitles the toolbar without storing it. One live query of subreddits sorted by
 * position is read after each step, so both paths are checked against the same store.
 */
package com.melberel.repost.navdrawer;

import android.support.v7.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.data.SubredditItem;
import com.melberel.repost.subreddit.LauncherActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

public class AddSubredditTest extends AppTestCase {

    @Test
    public void addStoresTheSubredditAndViewLoadsOneWithoutStoringIt() throws Exception {
        LauncherActivity activity = startLauncher();
        TextView title = activity.findViewById(R.id.toolbar_title);
        title.performClick();
        ExpandableListView drawer = activity.findViewById(R.id.leftDrawer);
        Realm realm = Realm.getDefaultInstance();
        // A managed RealmResults updates as the store changes, so this same subs object is re-read
        // after both clicks without a new query.
        RealmResults<SubredditItem> subs = realm.where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING);

        enter(drawer, "pics").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive click before the count is
        // checked: the four seeded subreddits plus "pics" make five, with "pics" at index 4.
        shadowOf(getMainLooper()).idle();
        assertEquals(5, subs.size());
        assertEquals("pics", subs.get(4).getDisplayName());
        // The child view for group 4, child 4 is built straight from the adapter, and its title
        // must match the fifth stored subreddit.
        TextView row = drawer.getExpandableListAdapter().getChildView(4, 4, true, null, drawer).findViewById(R.id.row_title);
        assertEquals("pics", row.getText().toString());

        enter(drawer, "funny").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        RealmResults<PostItem> posts = realm.where(PostItem.class).findAll();
        // The test waits until the first stored post carries the expected title of the feed the
        // neutral button loaded.
        waitFor(() -> posts.size() > 0 && posts.get(0).getTitle().equals("Every photo of my cat opening the door"));
        // the title fades out, changes and fades in again
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("funny", title.getText().toString());
        // The count is still five, because the neutral button loaded "funny" but stored no row.
        assertEquals(5, subs.size());
        realm.close();
    }

    /** Taps "Add Subreddit" and types the name into its dialog. */
    private static AlertDialog enter(ExpandableListView drawer, String name) {
        // Group 3 is packed into an expandable position and converted to its flat index.
        // Subtracting the first visible position gives the index among on-screen children that
        // getChildAt needs; for example, flat 3 with first visible 0 picks child 3.
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3));
        drawer.performItemClick(drawer.getChildAt(flat - drawer.getFirstVisiblePosition()), flat, drawer.getItemIdAtPosition(flat));
        // getLatestDialog returns the most recently shown dialog, here the one the click opened.
        AlertDialog dialog = (AlertDialog) getLatestDialog();
        ((TextView) dialog.findViewById(R.id.URL_input)).setText(name);
        return dialog;
    }
}
