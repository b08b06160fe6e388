/*
 * Calls BaseImagePresenter.downloadImage directly, attached to a real ImageActivity, and checks
 * the files it leaves under the save directory. The subfolder setting is turned off first, so
 * saves land straight in Repost, while shares go to .Repost_temp.
 */
package com.melberel.repost.util;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.subredditpost.ImageActivity;
import com.melberel.repost.subredditpost.ImageMvpView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseImagePresenterTest extends AppTestCase {
    private BaseImagePresenter<ImageMvpView> presenter;
    private File saveFolder, shareFolder;

    /** A presenter attached to the viewer of the launcher's first post, with the subfolder setting off. */
    @Before
    public void attachToTheViewer() throws Exception {
        Constants.saveDirectory = Environment.getExternalStorageDirectory().toString();
        // commit rather than apply, so the setting is written before the launcher and viewer
        // start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("save_to_subfolder", false).commit();
        saveFolder = new File(Constants.saveDirectory, "Repost");
        shareFolder = new File(Constants.saveDirectory, ".Repost_temp");
        LauncherActivity launcher = startLauncher();
        ((RecyclerView) launcher.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A new presenter gets the built viewer as its view; the downloads below go through it
        // alone.
        presenter = new BaseImagePresenter<>();
        presenter.attachView(Robolectric.buildActivity(ImageActivity.class, intent).setup().get());
    }

    @Test
    public void theFileExtensionIsPickedFromTheUrl() throws Exception {
        String host = server.getBaseUrl() + "i.redd.it/";
        // An as= query overrides the path's extension: blink.gif?as=.jpeg saves as .jpeg and
        // grey.jpg?as=.mp4 as .mp4, while the plain urls keep .gif, .png and .jpg.
        for (String url : new String[] {"blink.gif?as=.jpeg", "blink.gif", "red.png", "grey.jpg?as=.mp4", "grey.jpg"}) {
            // Each download is awaited by the folder growing past its earlier count, taken as zero
            // while the folder does not exist.
            int before = saveFolder.isDirectory() ? saveFolder.list().length : 0;
            presenter.downloadImage(host + url, false);
            waitFor(() -> saveFolder.list().length > before);
        }
        TreeSet<String> extensions = new TreeSet<>();
        // The extension is read from the first dot of each saved name.
        for (String name : saveFolder.list()) extensions.add(name.substring(name.indexOf('.')));
        assertEquals("[.gif, .jpeg, .jpg, .mp4, .png]", extensions.toString());
    }

    @Test
    public void savingSkipsTheSubfolderWhenOffAndSharingClearsOnlyTheTempFolder() throws Exception {
        presenter.downloadImage(server.getBaseUrl() + "i.redd.it/red.png", false);
        waitFor(() -> saveFolder.isDirectory() && saveFolder.list().length == 1);
        String[] saved = saveFolder.list();
        assertTrue(new File(saveFolder, saved[0]).isFile());
        File stale = new File(shareFolder, "old.png");
        shareFolder.mkdirs();
        assertTrue(stale.createNewFile());

        // true marks a share rather than a save; the toast is awaited as its sign of completion.
        presenter.downloadImage(server.getBaseUrl() + "i.redd.it/blue.png", true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The share cleared the old file from .Repost_temp, leaving only the new copy, and left
        // Repost unchanged.
        assertFalse(stale.exists());
        assertEquals(1, shareFolder.list().length);
        assertArrayEquals(saved, saveFolder.list());
    }
}
