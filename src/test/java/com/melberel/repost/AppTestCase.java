package com.melberel.repost;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.melberel.repost.subreddit.LauncherActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the manifest joins it, against the stand-in server on loopback with the sample
 * data of stubs/, the storage permissions granted. The store is emptied after each test, so the
 * next application seeds it again as a first start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Replaced before each test, so each test gets a fresh server.
     */
    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // A relative path, resolved against the working directory.
        server = StandInServer.start(new File("stubs/data"));
        server.setSystemProperties();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
        // Runs after every test, so the next one starts from an empty store and seeds it again.
        Realm.deleteRealm(null);
    }

    /** Idles the main looper until the condition holds, for at most twenty seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms make the twenty seconds; the condition is checked before each round,
        // so one already true returns at once.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle so work posted by the last round runs before the check; the assertion
        // fails with "timed out" if the condition still does not hold.
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts LauncherActivity from the launcher intent and waits for the grid's first page. */
    protected ActivityController<LauncherActivity> launcher() throws InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        RecyclerView grid = controller.get().findViewById(R.id.list);
        // Waits on the adapter's item count, not on laid-out children, so the first page of data
        // has arrived.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return controller;
    }

    protected LauncherActivity startLauncher() throws InterruptedException {
        return launcher().get();
    }
}
