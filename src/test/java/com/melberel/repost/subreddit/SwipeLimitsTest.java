package com.melberel.repost.subreddit;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.subredditpost.ImageActivity;
import com.melberel.repost.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SwipeLimitsTest extends AppTestCase {

    @Test
    public void pagingToTheThousandthSwipePromptsForReviewAndLoadsAnAd() throws Exception {
        // The stored count is read at launch. Starting at 998 puts the thousandth swipe within
        // reach of the page turn below.
        prefs().edit().putInt("swipeKey", 998).apply();
        LauncherActivity launcher = startLauncher();
        RecyclerView grid = launcher.findViewById(R.id.list);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // An always-true wait only lets pending work run.
        waitFor(() -> true);
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1, false);

        // Swipe 1000 of a new user never asked: the review prompt, the user is no longer new, and
        // the interstitial is due; with no network the ad SDK reports the failed load to the listener.
        assertEquals(app.getString(R.string.rating_header), shownHeader());
        assertTrue(prefs().getBoolean("reviewed", false));
        assertFalse(Constants.NOOB);
        assertFalse(prefs().getBoolean("noob", true));
        // The count restarts at 0 once the interstitial is due.
        assertEquals(0, Constants.mSwipeCount);
        waitFor(() -> adFailures() == 1);
    }

    @Test
    public void reviewPromptAndAdsStartAtTheirThresholds() throws Exception {
        LauncherActivity launcher = startLauncher();
        // A new user: below 800 nothing; at 800 the prompt, once; the user stays new until 1000.
        assertEquals(799, swipes(launcher, 799));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals(800, swipes(launcher, 800));
        assertEquals(app.getString(R.string.rating_header), shownHeader());
        assertTrue(Constants.askedForReview && prefs().getBoolean("reviewed", false));
        assertEquals(999, swipes(launcher, 999));
        // Still one dialog, so 999 does not prompt again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(Constants.NOOB);

        // Past that: no ad below AD_INTERVAL swipes, one at it (the count restarts), none for premium.
        Constants.NOOB = false;
        // The interval here is 75: 74 leaves the count alone, and 75 resets it to 0 and loads an
        // ad.
        assertEquals(74, swipes(launcher, 74));
        assertEquals(0, swipes(launcher, 75));
        waitFor(() -> adFailures() == 1);
        launcher.PREMIUM_USER = true;
        // A premium user's count stays at 75 and no further load fails.
        assertEquals(75, swipes(launcher, 75));
        assertEquals(1, adFailures());
    }

    /** Runs the check at this swipe count and returns the count it leaves. */
    private static int swipes(LauncherActivity launcher, int count) throws InterruptedException {
        // Sets the static count directly instead of swiping pages.
        Constants.mSwipeCount = count;
        launcher.verifySwipeLimits();
        waitFor(() -> true);
        return Constants.mSwipeCount;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("PREFERENCE", 0);
    }

    private static String shownHeader() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_header)).getText().toString();
    }

    private static int adFailures() {
        int failures = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LauncherActivity"))
            if (item.msg.startsWith("Ad Failed: ") && !item.msg.contains("MoPubInterstitial@")) failures++;
        return failures;
    }
}
