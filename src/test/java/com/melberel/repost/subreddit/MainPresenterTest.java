package com.melberel.repost.subreddit;

import android.Manifest;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.data.MultiredditItem;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.util.Constants;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks which requests getPosts makes under its flags, how the drawer selection names subreddits,
 * and how a page load recovers after failing.
 */
public class MainPresenterTest extends AppTestCase {
    private RecordingProxy proxy;

    @After
    public void stopProxy() {
        // The drawer test never builds a proxy, so it can be null here.
        if (proxy != null) proxy.stop();
    }

    @Test
    public void getPostsLoadsOnlyWhatItsFlagsAndCacheCallFor() throws Exception {
        proxy = new RecordingProxy(server.getBaseUrl());
        LauncherActivity activity = startLauncher();
        MainPresenter presenter = activity.presenter;
        int firstPage = presenter.postList.size();

        // A tab change with posts cached redisplays them without a request.
        presenter.getPosts(false, true);
        // A next page is not asked for while one is loading.
        Constants.nextPageLoading = true;
        presenter.getPosts(false, false);
        shadowOf(getMainLooper()).idle();
        // Only the launcher's page 1 request was made; neither call above reached the network.
        assertEquals(1, proxy.requests.size());
        assertEquals(1, Constants.currentPage);

        // An empty cache turns a tab change into a fresh first page, loading or not.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(PostItem.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        presenter.getPosts(false, true);
        // The emptied grid may ask for page 1 once more, and both mappings may store a post.
        waitFor(() -> presenter.postList.size() >= firstPage && !Constants.nextPageLoading);
        // The request after the first page is page 1 again, with no count or after tag.
        assertEquals("/r/pics+funny/.json?limit=18", proxy.requests.get(1));

        // Without read permission the view asks for it and nothing loads.
        int requests = proxy.requests.size();
        int stored = presenter.postList.size();
        // With the permission denied, the presenter's check fails before any request.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        presenter.getPosts(true, false);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(requests, proxy.requests.size());
        assertEquals(stored, presenter.postList.size());
    }

    @Test
    public void getDisplayNamesFollowsTheDrawerSelection() throws Exception {
        MainPresenter presenter = startLauncher().presenter;
        Realm realm = Realm.getDefaultInstance();
        // The drawer keeps a "frontpage" multi of all subreddits; an empty multi goes after it.
        waitFor(() -> realm.where(MultiredditItem.class).findAll().size() == 1);
        MultiredditItem empty = new MultiredditItem();
        empty.setDisplayName("empty");
        // Position 1 puts it after frontpage, so group 5 child 1 selects it.
        empty.setPosition(1);
        realm.beginTransaction();
        realm.copyToRealm(empty);
        realm.commitTransaction();
        realm.close();

        Constants.navGroupPosition = 4;
        Constants.navChildPosition = 1;
        // In group 4, child 1 names one subreddit and child 9 gives "all".
        assertEquals("aww", presenter.getDisplayNames());
        Constants.navChildPosition = 9;
        assertEquals("all", presenter.getDisplayNames());

        Constants.navGroupPosition = 5;
        Constants.navChildPosition = 0;
        // Child 0 of group 5, the frontpage multi, joins every subreddit with "+". The empty multi
        // at child 1 falls back to "all".
        assertEquals("pics+funny+aww+earthporn+wallpapers", presenter.getDisplayNames());
        Constants.navChildPosition = 1;
        assertEquals("all", presenter.getDisplayNames());

        // View-only names the viewed subreddit, whatever the drawer holds.
        Constants.viewOnly = true;
        // Only the path segment after /r/ is used.
        Constants.baseURL = "http://www.reddit.com/r/funny/.json?limit=18";
        assertEquals("funny", presenter.getDisplayNames());
    }

    @Test
    public void aFailedPageLoadLetsTheNextScrollLoad() throws Exception {
        proxy = new RecordingProxy(server.getBaseUrl());
        LauncherActivity activity = startLauncher();
        RecyclerView grid = activity.findViewById(R.id.list);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        int firstPage = grid.getAdapter().getItemCount();

        // While failing is set, the proxy answers 500 to every request.
        proxy.failing = true;
        grid.scrollBy(0, 100000);
        // The first try and three retries fail.
        waitFor(() -> proxy.requests.size() == 5 && !Constants.nextPageLoading);
        // After the last failure the spinner is off and the grid is unchanged.
        assertFalse(swipe.isRefreshing());
        assertEquals(firstPage, grid.getAdapter().getItemCount());

        proxy.failing = false;
        // The grid is still at its end, so a small scroll fires the next-page load again. One
        // successful request is enough.
        grid.scrollBy(0, -10);
        waitFor(() -> grid.getAdapter().getItemCount() > firstPage && !Constants.nextPageLoading);
        assertEquals(6, proxy.requests.size());
    }
}
