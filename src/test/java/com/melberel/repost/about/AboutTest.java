/*
 * Opens the About screen from the drawer's third group and checks that its text gives the app name
 * and the installed package's versionName.
 */
package com.melberel.repost.about;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.subreddit.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestCase {

    @Test
    public void theDrawersAboutRowShowsTheVersion() throws Exception {
        LauncherActivity activity = startLauncher();
        ExpandableListView drawer = activity.findViewById(R.id.leftDrawer);
        // performItemClick takes a flat list position, so group 2 is converted to one first.
        // Subtracting the first visible position then gives the index of that row's view among the
        // drawer's children.
        int row = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2));
        drawer.performItemClick(drawer.getChildAt(row - drawer.getFirstVisiblePosition()), row, drawer.getItemIdAtPosition(row));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the About activity is built from that
        // intent by hand.
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Repost\nVersion " + version, ((TextView) about.findViewById(R.id.about_text)).getText().toString());
    }
}
