/*
 * Checks the toolbar's open-in-browser item: the first use shows the custom tabs question and
 * starts nothing, answering it saves prompt_custom_tabs, and a second use opens the current
 * multi's mobile reddit page without asking again.
 */
package com.melberel.repost.subreddit;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenInBrowserTest extends AppTestCase {

    @Test
    public void theCustomTabsQuestionComesFirstThenTheSubredditOpens() throws Exception {
        LauncherActivity activity = startLauncher();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.open_in_browser));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertEquals(app.getString(R.string.custom_tabs_header),
                ((TextView) question.findViewById(R.id.dialog_header)).getText().toString());
        // No activity is started while the question is open.
        assertNull(shadowOf(app).getNextStartedActivity());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !question.isShowing());
        // The positive button stores the answer under prompt_custom_tabs in the PREFERENCE file.
        assertTrue(activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("prompt_custom_tabs", false));

        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.open_in_browser));
        // The latest dialog is still the first one, so no second question was shown.
        assertEquals(question, ShadowDialog.getLatestDialog());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The url carries the launcher's pics+funny selection on m.reddit.com.
        assertEquals("http://m.reddit.com/r/pics+funny", view.getDataString());
    }
}
