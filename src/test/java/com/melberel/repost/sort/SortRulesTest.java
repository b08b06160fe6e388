/*
 * Opens SortMultisActivity and SortSubsActivity directly, without the launcher, to check the
 * editors' rules. Dragging and the two-way sort must keep stored positions running 0 to 3 in the
 * order shown. The subreddit editor must refuse a name already present in another case and ignore
 * an empty one. multis() seeds four multis out of alphabetical order, and stored() reads them back
 * as "position name", so order and positions are compared in one string.
 */
package com.melberel.repost.sort;

import android.support.v7.widget.RecyclerView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.data.MultiredditItem;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.melberel.repost.sort.EditListsTest.add;
import static com.melberel.repost.sort.EditListsTest.drag;
import static com.melberel.repost.sort.EditListsTest.idle;
import static com.melberel.repost.sort.EditListsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The list editors opened on their own, over the seeded subreddits and the multis made here. */
public class SortRulesTest extends AppTestCase {

    @Test
    public void multisMoveDownAndUpKeepPositionsInStep() {
        RecyclerView list = multis().findViewById(R.id.list);
        // Moving b from row 0 onto row 2 shifts c and a up, giving c, a, b, d renumbered 0 to 3.
        drag(list, 0, 2);
        assertEquals("[0 c, 1 a, 2 b, 3 d]", stored());
        // Moving d from row 3 to row 0 pushes the other three down by one.
        drag(list, 3, 0);
        assertEquals("[0 d, 1 c, 2 a, 3 b]", stored());
        assertEquals("[d, c, a, b]", rows(list));
    }

    @Test
    public void multisSortAToZThenZToA() {
        SortMultisActivity activity = multis();
        RecyclerView list = activity.findViewById(R.id.list);
        // The first press sorts A to Z and the second Z to A, each time rewriting every position.
        shadowOf(activity).clickMenuItem(R.id.sort);
        idle();
        assertEquals("[0 a, 1 b, 2 c, 3 d]", stored());
        shadowOf(activity).clickMenuItem(R.id.sort);
        idle();
        assertEquals("[0 d, 1 c, 2 b, 3 a]", stored());
        assertEquals("[d, c, b, a]", rows(list));
    }

    @Test
    public void subredditEditorRefusesDuplicatesInAnyCaseAndEmptyNames() {
        SortSubsActivity activity = Robolectric.buildActivity(SortSubsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        idle();
        add(activity, "AWW");
        // "AWW" matches the seeded "aww", so the add is refused with the exists toast.
        assertEquals(activity.getString(R.string.alert_sub_exists), ShadowToast.getTextOfLatestToast());
        // Resetting the toast record lets the count below show that the empty name produced no
        // toast at all.
        ShadowToast.reset();
        add(activity, "");
        assertEquals(0, ShadowToast.shownToastCount());
        // Neither the duplicate nor the empty name changed the seeded list.
        assertEquals("[pics+funny, aww, earthporn, wallpapers]", rows(list));
    }

    /** Opens the multi editor over the multis b, c, a, d at positions 0..3. */
    private static SortMultisActivity multis() {
        Realm realm = Realm.getDefaultInstance();
        // One transaction creates all four multis, so the editor opens over b, c, a, d at
        // positions 0 to 3.
        realm.executeTransaction(r -> {
            String[] names = {"b", "c", "a", "d"};
            for (int i = 0; i < names.length; i++) {
                MultiredditItem multi = r.createObject(MultiredditItem.class);
                multi.setDisplayName(names[i]);
                multi.setPosition(i);
            }
        });
        realm.close();
        SortMultisActivity activity = Robolectric.buildActivity(SortMultisActivity.class).setup().get();
        // Idling lets the editor's posted loading finish before any rows are read.
        idle();
        return activity;
    }

    private static String stored() {
        Realm realm = Realm.getDefaultInstance();
        List<String> multis = new ArrayList<>();
        // Results come in ascending position, so "[0 c, 1 a, ...]" means c is stored first.
        for (MultiredditItem multi : realm.where(MultiredditItem.class).findAllSorted("position", Sort.ASCENDING))
            multis.add(multi.getPosition() + " " + multi.getDisplayName());
        realm.close();
        return multis.toString();
    }
}
