/*
 * Follows the launcher drawer's settings row into the Settings activity, turns off the NSFW filter
 * and auto fullscreen there, and returns to check that the launcher refreshes its grid. The static
 * Constants fields carry the change across: Settings sets flag_filter_changed, and the resumed
 * launcher shows a toast, reloads and clears the flag. Post "p13" is absent while the filter is on
 * and must be stored once it is off.
 */
package com.melberel.repost.settings;

import android.content.Intent;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterSettingTest extends AppTestCase {

    /**
     * Each check opens and closes a Realm, so it sees the store as it is at that moment.
     */
    private static boolean stored(String id) {
        Realm realm = Realm.getDefaultInstance();
        boolean found = realm.where(PostItem.class).equalTo("id", id).findFirst() != null;
        realm.close();
        return found;
    }

    @Test
    public void turningTheNsfwFilterOffRefreshesTheGridWithNsfwPosts() throws Exception {
        ActivityController<LauncherActivity> launcher = launcher();
        RecyclerView grid = launcher.get().findViewById(R.id.list);
        // The first adapter is kept to prove that the grid later receives a new adapter rather
        // than updating this one.
        RecyclerView.Adapter before = grid.getAdapter();
        assertFalse(stored("p13"));

        ExpandableListView drawer = launcher.get().findViewById(R.id.leftDrawer);
        // Group 1 of the drawer is the row that starts Settings, as the intent check below
        // confirms.
        int row = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        drawer.performItemClick(drawer.getChildAt(row - drawer.getFirstVisiblePosition()), row, drawer.getItemIdAtPosition(row));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping puts the launcher in the background while Settings runs, so the
        // later restart goes through its resume path.
        launcher.pause().stop();

        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, intent).setup();
        ListView prefs = settings.get().findViewById(android.R.id.list);
        waitFor(() -> prefs.getAdapter() != null);
        // Only the two rows with these keys are clicked; each click turns its setting from on to
        // off, as the Constants checks show.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            Object item = prefs.getAdapter().getItem(i);
            if (item instanceof Preference && Arrays.asList("pref_filter_nsfw", "pref_auto_fullscreen").contains(((Preference) item).getKey()))
                prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, prefs.getAdapter().getItemId(i));
        }
        assertFalse(Constants.filter_nsfw);
        assertFalse(Constants.autoFullscreen);
        assertTrue(Constants.flag_filter_changed);
        // Back must finish Settings before it is paused, stopped and destroyed.
        settings.get().onBackPressed();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();

        // Restarting the stopped launcher is the point where it acts on flag_filter_changed.
        launcher.restart().start().resume();
        assertEquals(app.getString(R.string.refreshing_filters), ShadowToast.getTextOfLatestToast());
        // The test waits until the NSFW post is stored, a new adapter is set and that adapter has
        // rows.
        waitFor(() -> stored("p13") && grid.getAdapter() != before && grid.getAdapter().getItemCount() > 0);
        assertFalse(Constants.flag_filter_changed);
    }
}
