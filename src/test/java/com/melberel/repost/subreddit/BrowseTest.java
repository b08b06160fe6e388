package com.melberel.repost.subreddit;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.util.Constants;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts the launcher against the proxy, so the page requests can be read back in the
 * order they were made.
 */
public class BrowseTest extends AppTestCase {
    private RecordingProxy proxy;

    @After
    public void stopProxy() {
        // Frees the loopback port the proxy bound when it was built.
        proxy.stop();
    }

    @Test
    public void scrollingToTheEndLoadsPageTwoAndPullingReloadsPageOne() throws Exception {
        proxy = new RecordingProxy(server.getBaseUrl());
        LauncherActivity activity = startLauncher();
        RecyclerView grid = activity.findViewById(R.id.list);
        // Page 1's size is read before scrolling, so the wait below can tell when page 2 has
        // arrived.
        int firstPage = grid.getAdapter().getItemCount();
        Set<String> firstIds = storedIds();

        // Page 2 goes on from page 1's last post (f09) and counts 2 x 18.
        grid.scrollBy(0, 100000);
        waitFor(() -> grid.getAdapter().getItemCount() > firstPage && !Constants.nextPageLoading);
        assertEquals("/r/pics+funny/.json?limit=18&count=36&after=t3_f09", proxy.requests.get(1));
        // Page 1 and page 2 together hold 26 posts after mapping.
        assertEquals(26, grid.getAdapter().getItemCount());

        Set<String> secondIds = storedIds();
        // Keeps only the ids page 2 added, so the refresh can be shown to drop them.
        secondIds.removeAll(firstIds);

        // The refresh layout only takes a pull once the list is back at its top.
        grid.scrollBy(0, -100000);
        pull(activity.findViewById(R.id.swiperefresh));
        // Emptying the grid can ask for page 1 once more. The second request cancels the first
        // mapping, whose interrupted gfycat lookup then keeps a post with the stub image, and
        // both mappings may store a post; every request is for page 1 and no page 2 post stays.
        waitFor(() -> !Constants.nextPageLoading && storedIds().containsAll(firstIds));
        assertTrue(Collections.disjoint(storedIds(), secondIds));
        // The first two requests are page 1 and page 2; every later one comes from the refresh.
        assertTrue(proxy.requests.size() > 2);
        for (String request : proxy.requests.subList(2, proxy.requests.size()))
            assertEquals("/r/pics+funny/.json?limit=18", request);
    }

    private static Set<String> storedIds() {
        Set<String> ids = new HashSet<>();
        Realm realm = Realm.getDefaultInstance();
        for (PostItem post : realm.where(PostItem.class).findAll())
            ids.add(post.getId());
        realm.close();
        return ids;
    }

    /**
     * Drags down past the refresh distance. Robolectric draws nothing, so the spinner's
     * onAnimationEnd, which a drawn frame would call, is called here.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The first move passes the touch slop and starts the drag, and the second pulls 300 px
        // further. The release repeats y 400, so it adds no distance.
        int[] ys = {10, 100, 400, 400};
        for (int i = 0; i < actions.length; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        // onAnimationEnd is protected on View, so it is reached by reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner's class isn't public, so it is matched by its simple name.
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView"))
                end.invoke(swipe.getChildAt(i));
    }
}
