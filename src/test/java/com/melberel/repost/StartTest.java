/*
 * Checks the app's first start. With an empty store, the launcher stores four subreddits in
 * position order, titles the toolbar with the first one and shows every stored post. A launcher
 * that gets updateTheme while stopped and is then destroyed does not disturb the next start. A
 * store created at schema version 3 still holds the four subreddits after the application's
 * onCreate runs again.
 */
package com.melberel.repost;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melberel.repost.data.PostItem;
import com.melberel.repost.data.SubredditItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.MultiDexApplication;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestCase {

    @Test
    public void firstStartSeedsSubredditsAndShowsTheFirstOnesPosts() throws Exception {
        LauncherActivity activity = startLauncher();

        Realm realm = Realm.getDefaultInstance();
        // Sorting by position gives the drawer order, and its first entry is the one the toolbar
        // names below.
        RealmResults<SubredditItem> subs = realm.where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING);
        assertEquals(4, subs.size());
        assertEquals("pics+funny", subs.get(0).getDisplayName());
        assertEquals("wallpapers", subs.get(3).getDisplayName());

        assertEquals("pics+funny", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.list);
        RealmResults<PostItem> posts = realm.where(PostItem.class).findAll();
        // The grid must show exactly as many items as there are stored PostItems.
        assertEquals(posts.size(), grid.getAdapter().getItemCount());
        assertEquals("Red barn at dusk", posts.get(0).getTitle());
        realm.close();
    }

    @Test
    public void aThemeChangeLeftPendingByAClosedLauncherIsDroppedAtTheNextStart() throws Exception {
        ActivityController<LauncherActivity> first = launcher();
        // updateTheme is called while the launcher is stopped, and the launcher is then destroyed
        // without resuming.
        first.pause().stop();
        first.get().updateTheme();
        first.destroy();

        LauncherActivity activity = startLauncher();
        assertEquals("pics+funny", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aStoreAtSchemaVersionThreeOpens() {
        Realm.deleteRealm(null);
        // A store is opened and closed under an explicit schema version 3, so onCreate below finds
        // an existing store at that version.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(3).build());
        Realm.getDefaultInstance().close();

        ((MultiDexApplication) app).onCreate();
        Realm realm = Realm.getDefaultInstance();
        // Four subreddits must be present after onCreate has run over the version-3 store.
        assertEquals(4, realm.where(SubredditItem.class).findAll().size());
        realm.close();
    }
}
