/*
 * Calls NavDrawerPresenter directly against the default Realm to check three things: how
 * subreddits are added, how the multi named "frontpage" is created or refreshed from the subreddit
 * list, and how imported multireddits merge with stored ones. Each test has its own Realm, opened
 * in openRealm and closed in closeRealm. Asynchronous updates are awaited with waitFor before the
 * stored rows are read back as strings.
 */
package com.melberel.repost.navdrawer;

import com.google.gson.JsonParser;
import com.melberel.repost.AppTestCase;
import com.melberel.repost.data.MultiSubItem;
import com.melberel.repost.data.MultiredditItem;
import com.melberel.repost.data.SubredditItem;
import com.melberel.repost.util.Constants;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dean.jraw.models.MultiReddit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The store starts with the seeded subreddits pics+funny, aww, earthporn and wallpapers (0..3). */
public class NavDrawerPresenterTest extends AppTestCase {

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh presenter.
     */
    private final NavDrawerPresenter presenter = new NavDrawerPresenter();
    private Realm realm;

    @Before
    public void openRealm() {
        realm = Realm.getDefaultInstance();
    }

    @After
    public void closeRealm() {
        realm.close();
    }

    @Test
    public void addSubredditPlacesNewNamesAndRefusesDuplicatesInAnyCase() {
        // Clearing every subreddit first means the result shows only what addSubreddit kept. "aww"
        // lands at position 1, "AWW" is refused as the same name in another case, and "gifs" keeps
        // its given position 7.
        realm.executeTransaction(r -> r.where(SubredditItem.class).findAll().deleteAllFromRealm());
        presenter.addSubreddit(new SubredditItem(-1, "aww", null, false));
        presenter.addSubreddit(new SubredditItem(-1, "AWW", null, false));
        presenter.addSubreddit(new SubredditItem(7, "gifs", null, false));
        assertEquals("[1 aww, 7 gifs]", subreddits());
    }

    @Test
    public void frontpageFollowsTheSubredditList() throws Exception {
        // A multi named "nature" already sits at position 3, so the frontpage must be created
        // after it, at position 4, holding the four seeded subreddits in order.
        realm.executeTransaction(r -> multi(r, "nature", 3));
        presenter.updateFrontpage();
        waitFor(() -> frontpage() != null);
        assertEquals(4, frontpage().getPosition());
        assertEquals("[pics+funny, aww, earthporn, wallpapers]", names(frontpage().getSubList()));

        presenter.addSubreddit(new SubredditItem(-1, "gifs", null, false));
        presenter.updateFrontpage();
        // After "gifs" is added, the frontpage is refreshed rather than duplicated: its list grows
        // to five entries and the store still holds only two multis.
        waitFor(() -> frontpage().getSubList().size() == 5);
        assertEquals("[pics+funny, aww, earthporn, wallpapers, gifs]", names(frontpage().getSubList()));
        assertEquals(2, realm.where(MultiredditItem.class).findAll().size());
    }

    @Test
    public void frontpageStoredInAnotherLetterCaseIsUpdated() throws Exception {
        // The frontpage is stored here as "Frontpage" at position 0. The presenter matches it
        // despite the case, filling it with the four subreddits, and no second multi is created.
        realm.executeTransaction(r -> multi(r, "Frontpage", 0));
        presenter.updateFrontpage();
        waitFor(() -> realm.where(MultiredditItem.class).findFirst().getSubList().size() == 4);
        assertEquals(1, realm.where(MultiredditItem.class).findAll().size());
    }

    @Test
    public void importMergesIntoAStoredMultiOfAnyCaseAndPurgesDuplicateSubreddits() throws Exception {
        realm.executeTransaction(r -> {
            multi(r, "Nature", 0).getSubList().add(new MultiSubItem(0, "earthporn", null, false));
            r.copyToRealm(new SubredditItem(4, "aww", null, false));
            r.copyToRealm(new SubredditItem(5, "Aww", null, false));
        });
        // The flag is cleared before the import so waitFor can tell when the import has set it
        // again.
        Constants.flag_update_nav_adapter = false;
        // The imported multi "nature" lists "EarthPorn" and "aww". It merges into the stored
        // "Nature", whose existing "earthporn" entry is kept once rather than added again, giving
        // [earthporn, aww].
        presenter.addMultireddits(new ArrayList<>(Collections.singletonList(new MultiReddit(new JsonParser().parse(
                "{display_name: 'nature', subreddits: [{name: 'EarthPorn'}, {name: 'aww'}]}").getAsJsonObject()))));
        waitFor(() -> Constants.flag_update_nav_adapter);

        assertEquals("[earthporn, aww]", names(realm.where(MultiredditItem.class).findFirst().getSubList()));
        // The seeded "aww" at position 1 stays, the same-case duplicate at 4 is purged, and "Aww"
        // at 5 survives.
        assertEquals("[0 pics+funny, 1 aww, 2 earthporn, 3 wallpapers, 5 Aww]", subreddits());
    }

    /**
     * createObject needs an open write transaction, so this is only called from inside
     * executeTransaction.
     */
    private static MultiredditItem multi(Realm r, String name, int position) {
        MultiredditItem multi = r.createObject(MultiredditItem.class);
        multi.setDisplayName(name);
        multi.setPosition(position);
        return multi;
    }

    private MultiredditItem frontpage() {
        // Matches the exact lowercase name "frontpage", so this returns null until the presenter
        // has created that multi.
        return realm.where(MultiredditItem.class).equalTo("displayName", "frontpage").findFirst();
    }

    /**
     * Each subreddit is formatted as "position name" in ascending position, for example "[1 aww, 7
     * gifs]", so one string checks both order and positions.
     */
    private String subreddits() {
        List<String> subs = new ArrayList<>();
        for (SubredditItem sub : realm.where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING))
            subs.add(sub.getPosition() + " " + sub.getDisplayName());
        return subs.toString();
    }

    private static String names(List<MultiSubItem> subs) {
        List<String> names = new ArrayList<>();
        for (MultiSubItem sub : subs)
            names.add(sub.getDisplayName());
        return names.toString();
    }
}
