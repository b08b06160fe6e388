/*
 * Opens the subreddit and multireddit editors from the launcher drawer and drives them as a user
 * does: dragging rows by their handles, tapping delete and title views, adding names through a
 * dialog and sorting from the menu. The first test checks that the edited subreddit order reaches
 * the drawer once the launcher resumes. The second covers the duplicate and frontpage rules,
 * renaming, editing a multi's subreddits and deleting down to one multi. The static helpers tap,
 * add, drag, idle and rows are shared with SortRulesTest, and each step idles the main looper for
 * half a second.
 */
package com.melberel.repost.sort;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.data.MultiredditItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditListsTest extends AppTestCase {

    /**
     * openEditor sets this, so a test can resume the launcher after its editor finishes.
     */
    private ActivityController<LauncherActivity> launcher;

    @Test
    public void editingTheSubredditListReordersTheDrawer() throws Exception {
        SortSubsActivity sort = openEditor(SortSubsActivity.class);
        RecyclerView list = sort.findViewById(R.id.list);
        assertEquals("[pics+funny, aww, earthporn, wallpapers]", rows(list));

        // Dragging row 0 onto row 2 moves pics+funny below earthporn.
        drag(list, 0, 2);
        assertEquals("[aww, earthporn, pics+funny, wallpapers]", rows(list));
        // After the drag, row 1 holds earthporn, so that is the row deleted.
        tap(list, 1, R.id.row_delete);
        assertEquals("[aww, pics+funny, wallpapers]", rows(list));
        add(sort, "gifs");
        assertEquals("[aww, pics+funny, wallpapers, gifs]", rows(list));
        // The first sort press orders the rows A to Z, and the second press reverses them to Z to
        // A.
        shadowOf(sort).clickMenuItem(R.id.sort);
        idle();
        assertEquals("[aww, gifs, pics+funny, wallpapers]", rows(list));
        shadowOf(sort).clickMenuItem(R.id.sort);
        idle();
        assertEquals("[wallpapers, pics+funny, gifs, aww]", rows(list));
        // The editor has raised the flag that makes the launcher rebuild its drawer.
        assertTrue(Constants.flag_update_nav_adapter);

        // Back on the launcher the drawer is rebuilt in the stored order.
        sort.finish();
        launcher.resume();
        idle();
        ExpandableListView drawer = launcher.get().findViewById(R.id.leftDrawer);
        List<String> titles = new ArrayList<>();
        // Children 5 to 8 are the four subreddit rows that follow the Subreddits header at child
        // 4.
        for (int i = 5; i < 9; i++)
            titles.add(((TextView) drawer.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        assertEquals("[wallpapers, pics+funny, gifs, aww]", titles.toString());
    }

    @Test
    public void editingMultisAndAMultisSubreddits() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        SortMultisActivity sort = openEditor(SortMultisActivity.class);
        RecyclerView list = sort.findViewById(R.id.list);
        // At first only the frontpage multi exists.
        waitFor(() -> rows(list).equals("[frontpage]"));

        add(sort, "nature");
        // "Nature" differs from "nature" only in case, so it is refused with a toast and the list
        // keeps two rows.
        add(sort, "Nature");
        assertEquals(sort.getString(R.string.alert_multi_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("[frontpage, nature]", rows(list));

        // The frontpage can't be renamed; another name opens the rename dialog.
        AlertDialog addDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the frontpage title only shows a toast, so the latest dialog is still the add
        // dialog.
        tap(list, 0, R.id.row_title);
        assertEquals(sort.getString(R.string.edit_frontpage), ShadowToast.getTextOfLatestToast());
        assertSame(addDialog, ShadowAlertDialog.getLatestAlertDialog());

        // Its neutral button edits the multi's subreddits.
        tap(list, 1, R.id.row_title);
        // The neutral button starts the multi's subreddit editor, with the multi's name in the
        // "multiName" extra.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent started = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals("nature", started.getStringExtra("multiName"));
        EditMultiSubsActivity subs = Robolectric.buildActivity(EditMultiSubsActivity.class, started).setup().get();
        RecyclerView subList = subs.findViewById(R.id.list);
        add(subs, "aww");
        add(subs, "pics");
        // Row 0 is "aww", so deleting it leaves only "pics".
        tap(subList, 0, R.id.row_delete);
        assertEquals("[pics]", rows(subList));
        subs.finish();

        // The rename is refused because "FRONTPAGE" matches the existing frontpage in another
        // case.
        rename(list, 1, "FRONTPAGE");
        assertEquals(sort.getString(R.string.alert_multi_exists), ShadowToast.getTextOfLatestToast());
        rename(list, 1, "scenery");
        assertEquals("[frontpage, scenery]", rows(list));

        // Deleting keeps the last multi.
        tap(list, 0, R.id.row_delete);
        // After the first delete, "scenery" moves up to row 0. The second tap is refused, and the
        // remaining multi's stored position is rewritten to 0.
        tap(list, 0, R.id.row_delete);
        assertEquals("[scenery]", rows(list));
        MultiredditItem multi = realm.where(MultiredditItem.class).findFirst();
        assertEquals(0, multi.getPosition());
        assertEquals(1, realm.where(MultiredditItem.class).findAll().size());
        assertTrue(Constants.flag_update_nav_adapter);
        realm.close();
    }

    /**
     * A title other than the frontpage's opens the rename dialog, which enter then fills and
     * confirms.
     */
    private static void rename(RecyclerView list, int row, String name) {
        tap(list, row, R.id.row_title);
        enter(name);
    }

    /**
     * Starts the launcher and opens the editor from the edit icon of the drawer's Subreddits
     * header, or of the Multireddits header once the Subreddits group is collapsed.
     */
    private <T extends Activity> T openEditor(Class<T> editor) throws InterruptedException {
        launcher = launcher();
        ExpandableListView drawer = launcher.get().findViewById(R.id.leftDrawer);
        // The drawer must show more than five children, so that the header at child 4, and at
        // child 5 when needed, exist.
        waitFor(() -> drawer.getChildCount() > 5);
        int group = 4;
        if (editor == SortMultisActivity.class) {
            // Clicking the Subreddits header at child 4 collapses it, so the Multireddits header
            // becomes child 5. group++ passes 4 as the clicked position and then leaves group at
            // 5.
            drawer.performItemClick(drawer.getChildAt(group), group++, 0);
            idle();
        }
        drawer.getChildAt(group).findViewById(R.id.headerImage).performClick();
        Intent started = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(editor.getName(), started.getComponent().getClassName());
        // The launcher is paused while the editor is in front, so the test's later resume runs the
        // launcher's resume path.
        launcher.pause();
        T activity = Robolectric.buildActivity(editor, started).setup().get();
        idle();
        return activity;
    }

    /**
     * row counts on-screen children from the first visible row, not adapter positions.
     */
    static void tap(RecyclerView list, int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        idle();
    }

    /** Types this name into the add dialog and presses Add. */
    static void add(Activity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.add);
        enter(name);
    }

    /** Types this name into the dialog on screen and presses its positive button. */
    private static void enter(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.URL_input)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses the row's handle and moves the finger onto the row at "to". */
    static void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        // x lies at half the handle's right edge and y at the row's vertical middle, both in the
        // list's coordinates.
        float x = row.findViewById(R.id.drag_handle).getRight() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        int shift = list.getChildAt(to).getTop() - row.getTop();
        // One extra pixel in the shift's direction carries the finger just past the target row's
        // top; for example, a row at top 0 dragged to a row at top 200 ends at y + 201.
        float target = y + shift + Integer.signum(shift);
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // A one-pixel move right after the press starts the drag before the finger jumps to the
        // target.
        touch(list, MotionEvent.ACTION_MOVE, x, y + 1);
        idle();
        // The finger lifts before the next frame, which at the list's edge would scroll again.
        touch(list, MotionEvent.ACTION_MOVE, x, target);
        touch(list, MotionEvent.ACTION_UP, x, target);
        idle();
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // Recycling returns the event to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }

    static void idle() {
        // Half a second of main looper time lets posted work and short animations finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The titles of the rows on screen. */
    static String rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only on-screen children are read, so rows scrolled out of view are not included.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        return titles.toString();
    }
}
