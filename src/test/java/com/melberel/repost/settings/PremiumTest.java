/*
 * Starts the launcher, then the Settings activity, to check how billing answers. At start-up the
 * inventory query leaves the user unpaid and saves false under "turtle_power". Tapping both
 * purchase rows then logs two failures under the "Repost" tag without changing that state or the
 * rows' titles.
 */
package com.melberel.repost.settings;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.ListView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.subreddit.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTestCase {

    @Test
    public void billingAnswersUnpaidAtStartAndForBothPurchaseEntries() throws Exception {
        LauncherActivity launcher = startLauncher();
        SharedPreferences prefs = app.getSharedPreferences("PREFERENCE", 0);
        // The inventory query has answered: no purchase, saved as such.
        assertFalse(launcher.PREMIUM_USER);
        assertEquals(Boolean.FALSE, prefs.getAll().get("turtle_power"));

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        waitFor(() -> settings.findViewById(android.R.id.list) != null);
        ListView list = settings.findViewById(android.R.id.list);
        Preference premium = click(list, "premiumKey");
        Preference subscription = click(list, "subscriptionKey");

        int failed = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Repost"))
            if (item.msg.startsWith("Purchase Failed")) failed++;
        // Exactly two failures are expected, one for each tapped purchase row.
        assertEquals(2, failed);
        assertFalse(launcher.PREMIUM_USER);
        assertEquals(Boolean.FALSE, prefs.getAll().get("turtle_power"));
        assertEquals("Go Premium", premium.getTitle().toString());
        assertEquals("Subscribe", subscription.getTitle().toString());
    }

    /** Taps the settings row of the preference with this key, as a user does. */
    private static Preference click(ListView list, String key) {
        // Every adapter row is scanned; only a Preference whose key matches is clicked, and any
        // other item is skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The shadow clicks the row at this adapter position, going through the list's
                // item-click handling.
                shadowOf(list).performItemClick(i);
                return (Preference) item;
            }
        }
        // The test fails here when no row has this key.
        throw new AssertionError("no row " + key);
    }
}
