/*
 * Checks the launcher's back handling with exit confirmation turned on. A first back press closes
 * the open left drawer without a dialog, a second shows a confirm dialog, and its positive button
 * finishes the activity.
 */
package com.melberel.repost.subreddit;

import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackTest extends AppTestCase {

    @Test
    public void backClosesAnOpenDrawerFirstThenAsksBeforeExiting() throws Exception {
        // The preference is written before the launcher starts, so it is already set when the
        // launcher runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_confirm_exit", true).apply();
        LauncherActivity activity = startLauncher();
        DrawerLayout drawers = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once, without animating.
        drawers.openDrawer(Gravity.START, false);
        assertTrue(drawers.isDrawerOpen(Gravity.START));

        activity.onBackPressed();
        // The slide moves on as frames are drawn, which Robolectric does not do: step it as each frame would.
        for (int frame = 0; frame < 100 && drawers.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            // computeScroll advances the drawer's scroller, as drawing a frame would.
            drawers.computeScroll();
        }
        // The loop stops after at most 100 steps of 20 ms, two seconds, so a drawer that never
        // closes fails here rather than looping forever.
        assertFalse(drawers.isDrawerOpen(Gravity.START));
        // No dialog has appeared yet, because the first press only closed the drawer.
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Showing the dialog alone must not finish the activity.
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.exit), confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing follows the click, so the test waits for it.
        waitFor(activity::isFinishing);
    }
}
