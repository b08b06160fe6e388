package com.melberel.repost.start;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melberel.repost.R;
import com.melberel.repost.subreddit.LauncherActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, here: the stand-in servers on loopback with a data folder (the
 * first argument, stubs/data by default), then LauncherActivity from its launcher intent inside
 * Robolectric, the app's host. Prints what the first screen shows and writes a PNG of it (the
 * second argument, target/first-screen.png by default). It runs no assertions.
 */
public class Start {
    /**
     * Exits with 0 only when the run succeeded; each failure's trace goes to standard error first.
     */
    public static void main(String[] args) {
        // Robolectric loads the app in a class loader of its own: the arguments go by properties.
        System.setProperty("start.data", args.length > 0 ? args[0] : "stubs/data");
        System.setProperty("start.png", args.length > 1 ? args[1] : "target/first-screen.png");
        // Run goes through JUnit so RobolectricTestRunner can set up the Android environment
        // around it.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            File png = new File(System.getProperty("start.png"));
            StandInServer server = StandInServer.start(new File(System.getProperty("start.data")));
            // The server's properties are set before the launcher is built below.
            server.setSystemProperties();
            Application app = RuntimeEnvironment.getApplication();
            // The user answers the storage permission prompt with yes.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The same intent the home screen sends, so the launcher starts as it does for users.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            LauncherActivity activity = (LauncherActivity) Robolectric.buildActivity(
                    LauncherActivity.class, launch).setup().get();

            RecyclerView grid = activity.findViewById(R.id.list);
            // At most 100 rounds of 100 ms, about ten seconds, until the grid has an adapter and a
            // child; a timeout does not fail the run, the output just shows what was there.
            for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getChildCount() == 0); i++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idle();
            }
            // The thumbnails load in the background after the cells show. Ion starts a load only
            // when its drawable is first drawn, and Robolectric draws no frames: draw them here.
            View screen = activity.getWindow().getDecorView();
            Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Thirty rounds of drawing, sleeping and 100 ms of looper time give loads about three
            // seconds to finish and post their results.
            for (int i = 0; i < 30; i++) {
                screen.draw(new Canvas(frame));
                Thread.sleep(100);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("Title: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView text = grid.getChildAt(i).findViewById(R.id.text);
                System.out.println("  " + text.getText());
            }

            // Drawn once more so the PNG shows the state after the last round.
            screen.draw(new Canvas(frame));
            // Creates the parent folder, so a target folder that does not exist yet is made.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality value is ignored for PNG, which is lossless.
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getPath());
            server.stop();
        }
    }
}
