/*
 * Drives ImageActivity the way a user reaches it: a tap on a launcher grid post yields an intent,
 * and the viewer is built from it. One test pages with setCurrentItem and with edge taps, toggles
 * fullscreen, runs a slideshow and drags the frame; the other saves and shares the shown image.
 * tap and settle advance the main looper in 16 ms frames and call the pager's computeScroll
 * themselves so its smooth scroll moves. viewer, title and caption are set by openSecondPost and
 * are valid only after it.
 */
package com.melberel.repost.subredditpost;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageViewerTest extends AppTestCase {
    private ImageActivity viewer;
    private TextView title, caption;

    /** Taps the second post of the launcher grid and starts the viewer it asks for. */
    private void openSecondPost() throws InterruptedException {
        LauncherActivity launcher = startLauncher();
        ((RecyclerView) launcher.findViewById(R.id.list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The tap must start ImageActivity; anything else fails here before a viewer is built.
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the toolbar title and caption views exist when
        // read.
        viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        title = viewer.findViewById(R.id.toolbar_title);
        caption = viewer.findViewById(R.id.image_message_text);
    }

    @Test
    public void theViewerPagesTogglesFullscreenPlaysASlideshowAndClosesOnADrag() throws Exception {
        openSecondPost();
        // Grid position 1 shows as "2 of 15", so the title counts pages from one.
        assertEquals("2 of 15", title.getText().toString());
        assertEquals("Orange tabby on the windowsill", caption.getText().toString());

        viewer.pager.setCurrentItem(2, false);
        assertEquals("3 of 15", title.getText().toString());
        assertEquals("Every photo of my cat opening the door", caption.getText().toString());
        ImageItemFragment page = ((ImageStatePagerAdapter) viewer.pager.getAdapter()).getCurrentImageFragment();
        // The taps below are sent only once page 3's full image is visible.
        waitFor(() -> page.imageFull != null && page.imageFull.getVisibility() == View.VISIBLE);

        View screen = viewer.getWindow().getDecorView();
        // A tap near the right (x 300) moves one page on, one near the left (x 20) moves back, and
        // one in the middle (x 160) keeps the page and sets the fullscreen flag.
        tap(screen, 300);
        assertEquals("4 of 15", title.getText().toString());
        assertEquals("This sign never stops blinking", caption.getText().toString());
        tap(screen, 20);
        assertEquals("3 of 15", title.getText().toString());
        // After the two edge taps the fullscreen flag is still clear.
        assertEquals(0, screen.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        tap(screen, 160);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, screen.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        viewer.findViewById(R.id.action_item_slideshow).performClick();
        // Within six seconds of frames the slideshow leaves page 3 and ends on page 4.
        settle(6000);
        assertEquals("4 of 15", title.getText().toString());

        // A diagonal drag over several moves, released short of the dismiss distance, settles back.
        View frame = viewer.findViewById(R.id.draggable_frame);
        long d = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, 160, 200, 0));
        // All moves share one event time and end 80 px down and 40 px right of the press.
        float[][] moves = {{160, 250}, {160, 260}, {180, 270}, {200, 280}};
        for (float[] move : moves)
            screen.dispatchTouchEvent(MotionEvent.obtain(d, d + 40, MotionEvent.ACTION_MOVE, move[0], move[1], 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(d, d + 50, MotionEvent.ACTION_UP, 200, 280, 0));
        // Releasing short does not finish the activity; within 400 ms the frame is back at zero
        // translation.
        assertFalse(viewer.isFinishing());
        settle(400);
        assertEquals(0f, frame.getTranslationX(), 0f);
        assertEquals(0f, frame.getTranslationY(), 0f);

        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        // The moves alone, 200 px straight down, do not finish the viewer; the release at that
        // distance does.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 400, 0));
        assertFalse(viewer.isFinishing());
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 160, 400, 0));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void saveWritesToTheSubredditFolderAndShareSendsAFileProviderUri() throws Exception {
        // Saves go under the Robolectric external storage directory so the folders can be listed
        // afterwards.
        Constants.saveDirectory = Environment.getExternalStorageDirectory().toString();
        // A registered activity accepting ACTION_SEND for image/png gives the share intent
        // something to resolve to.
        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/png");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        openSecondPost();

        viewer.findViewById(R.id.action_item_save).performClick();
        // The subfolder is named after the launcher's pics+funny selection.
        File folder = new File(Constants.saveDirectory, "Repost/pics+funny");
        // The snackbar is the test's signal that the save has finished.
        waitFor(() -> viewer.findViewById(android.support.design.R.id.snackbar_text) != null);
        String[] saved = folder.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".png"));
        assertEquals(saved[0] + " saved", ((TextView) viewer.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The saved bytes must equal orange.png under stubs/data/files, the second post's image.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/i.redd.it/orange.png")),
                Files.readAllBytes(new File(folder, saved[0]).toPath()));

        viewer.findViewById(R.id.action_item_share).performClick();
        // Sharing starts its activity later, so the test polls with peek, which leaves the intent
        // for getNextStartedActivity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.melberel.repost.fileprovider", stream.getAuthority());
        // The shared copy lives in .Repost_temp, and the content uri's last segment is its file
        // name.
        String[] shared = new File(Constants.saveDirectory, ".Repost_temp").list();
        assertEquals(1, shared.length);
        assertEquals(shared[0], stream.getLastPathSegment());
    }

    /** Taps the screen at x, half way down, and lets the tap be confirmed and the pager settle. */
    private void tap(View screen, float x) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 240, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 240, 0));
        // Down and up 50 ms apart, then a second of frames so a page change finishes before the
        // title is read.
        settle(1000);
    }

    /** Advances the clock frame by frame, letting the pager's smooth scroll move. */
    private void settle(int millis) {
        // Runs millis / 16 frames, e.g. 1000 gives 62 frames or 992 ms; computeScroll is called by
        // hand since nothing draws.
        for (int i = 0; i < millis / 16; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            viewer.pager.computeScroll();
        }
    }
}
