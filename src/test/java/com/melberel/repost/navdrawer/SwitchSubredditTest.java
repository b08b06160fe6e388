/*
 * Opens the launcher, taps a subreddit and then a multi in the drawer, and checks the posts stored
 * for each feed and the toolbar title after its fade. A second test closes the launcher right
 * after a refresh and checks that the feed is still saved to shared preferences. Post titles are
 * read through a new Realm on each call, so the checks see what the loaders have stored.
 */
package com.melberel.repost.navdrawer;

import android.content.Context;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwitchSubredditTest extends AppTestCase {

    @Test
    public void tappingASubredditOrMultiLoadsItAndTitlesIt() throws Exception {
        LauncherActivity activity = startLauncher();
        TextView title = activity.findViewById(R.id.toolbar_title);
        title.performClick();
        ExpandableListView drawer = activity.findViewById(R.id.leftDrawer);
        // The one child of group 5 appears asynchronously, and tapping before it exists would hit
        // no row.
        waitFor(() -> drawer.getExpandableListAdapter().getChildrenCount(5) == 1);

        // Group 4, child 1 is the drawer row for "aww", the subreddit the title check expects.
        tapChild(drawer, 4, 1);
        // Emptying the grid can ask for the page twice, and both mappings may store a post.
        waitFor(() -> new HashSet<>(titles()).size() == 6 && titles().contains("Sleepy puppy"));
        assertEquals("aww", titleAfterFade(title));

        tapChild(drawer, 5, 0);
        waitFor(() -> titles().contains("Minimal navy [1920x1080]"));
        // Group 5, child 0 loads "frontpage", whose feed is expected to add posts from several
        // subreddits alongside those already stored.
        assertEquals("frontpage", titleAfterFade(title));
        assertTrue(titles().containsAll(Arrays.asList("Sleepy puppy", "Red barn at dusk", "Dog discovers snow",
                "Red rocks at sunrise [OC] [3024x4032]")));
    }

    @Test
    public void aLauncherClosedRightAfterARefreshStillSavesItsFeed() throws Exception {
        ActivityController<LauncherActivity> controller = launcher();
        controller.get().refreshGalleries();
        // The activity is torn down at once, before the delayed save can run.
        controller.pause().stop().destroy();
        // The refresh closes the drawers and saves the feed after 275 ms.
        Thread.sleep(500);
        // Idling after the sleep runs the delayed save even though the activity is gone, so
        // pref_baseURL must hold Constants.baseURL_old.
        shadowOf(getMainLooper()).idle();
        assertEquals(Constants.baseURL_old, app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("pref_baseURL", null));
    }

    private static void tapChild(ExpandableListView list, int group, int child) {
        // Packs the child into an expandable position, turns it into a flat index, and then into
        // an index among on-screen children, as in the group case.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
    }

    /** The title fades out, changes and fades in again. */
    private static String titleAfterFade(TextView title) {
        // One second of main looper time covers the fade out, the text change and the fade in.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return title.getText().toString();
    }

    private static List<String> titles() {
        // Each call opens and closes its own Realm, so it reads the posts as currently stored.
        Realm realm = Realm.getDefaultInstance();
        List<String> titles = new ArrayList<>();
        for (PostItem post : realm.where(PostItem.class).findAll()) titles.add(post.getTitle());
        realm.close();
        return titles;
    }
}
