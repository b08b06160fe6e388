/*
 * Walks from the launcher grid's album post, through the image viewer's album button, to the album
 * grid and then its image viewer. Robolectric only records each activity start, so every next
 * screen is built by hand from the intent the previous one started. The tests check the viewer's
 * "n of m" title and caption while paging, the caption's starting position when pref_captions is
 * true, and that a failed album load finishes the album screen with a toast.
 */
package com.melberel.repost.album;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.albumdetails.AlbumImageActivity;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.subredditpost.ImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumTest extends AppTestCase {

    /** Opens the viewer on the album post (third in the grid) and taps its album button. */
    private Intent tapTheAlbumButton() throws InterruptedException {
        LauncherActivity launcher = startLauncher();
        ((RecyclerView) launcher.findViewById(R.id.list)).findViewHolderForAdapterPosition(2).itemView.performClick();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View fab = viewer.findViewById(R.id.fab);
        // The album button must be visible on this post before it is tapped.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the album grid from the viewer's album button and starts the viewer on its second image. */
    private AlbumImageActivity openTheSecondAlbumImage() throws InterruptedException {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, tapTheAlbumButton()).setup().get();
        RecyclerView grid = album.findViewById(R.id.list);
        // Waiting until position 2 has a view holder means all three cells are bound before the
        // item count and the second cell are read.
        waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, grid.getAdapter().getItemCount());
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        // The cell's tag holds its image URL under the server's base URL, which identifies it as
        // the second image.
        assertEquals(server.getBaseUrl() + "i.imgur.com/Xk3pQb2.jpg", cell.getTag());

        cell.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumImageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AlbumImageActivity.class, intent).setup().get();
    }

    @Test
    public void theAlbumButtonOpensTheAlbumGridAndItsViewer() throws Exception {
        AlbumImageActivity viewer = openTheSecondAlbumImage();
        TextView title = viewer.findViewById(R.id.toolbar_title);
        TextView caption = viewer.findViewById(R.id.image_message_text);
        assertEquals("2 of 3", title.getText().toString());
        // The second image has no caption, so the caption text is empty.
        assertEquals("", caption.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Paging without a smooth scroll updates the title at once, so it can be read right after
        // setCurrentItem.
        pager.setCurrentItem(0, false);
        assertEquals("1 of 3", title.getText().toString());
        pager.setCurrentItem(2, false);
        assertEquals("3 of 3", title.getText().toString());
        assertEquals("Door open", caption.getText().toString());
    }

    @Test
    public void withCaptionsTurnedOffTheCaptionStartsBelowTheScreen() throws Exception {
        // commit writes synchronously, so the preference is stored before the viewer is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_captions", true).commit();
        AlbumImageActivity viewer = openTheSecondAlbumImage();
        // Idling the main looper lets posted work run before the caption holder's offset is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(viewer.findViewById(R.id.image_message_holder).getTranslationY() > 0);
        // In this state the caption button is turned by -180 degrees.
        assertEquals(-180f, viewer.findViewById(R.id.action_item_caption).getRotation(), 0f);
    }

    @Test
    public void aFailedAlbumLoadClosesTheAlbumScreen() throws Exception {
        Intent intent = tapTheAlbumButton();
        // The server is stopped before the album activity is built, so its album load fails.
        server.stop();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        waitFor(album::isFinishing);
        // Before finishing, the album screen shows the one_image_album text as a toast.
        assertEquals(app.getString(R.string.one_image_album), ShadowToast.getTextOfLatestToast());
    }
}
