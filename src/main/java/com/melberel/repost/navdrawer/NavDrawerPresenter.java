/*
 * Keeps the drawer's subreddit and multireddit records in the default Realm up to date for the
 * attached view. updateFrontpage and addMultireddits run asynchronous Realm transactions, while
 * addSubreddit writes synchronously on the calling thread, and addSubscriptions streams names
 * through an Rx filter into addSubreddit. Existing records are found by case-insensitive
 * displayName matches, and new records are placed one past the current highest position. The view
 * is held between attachView and detachView, and callbacks check isViewAttached before touching
 * the progress dialog.
 */
package com.melberel.repost.navdrawer;

import com.melberel.repost.R;
import com.melberel.repost.data.MultiSubItem;
import com.melberel.repost.data.MultiredditItem;
import com.melberel.repost.data.SubredditItem;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.Presenter;
import com.melberel.repost.util.TextUtils;

import hugo.weaving.DebugLog;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import net.dean.jraw.models.MultiReddit;
import net.dean.jraw.models.MultiSubreddit;

import rx.Observable;
import rx.Subscriber;

class NavDrawerPresenter implements Presenter<NavDrawerMvpView> {

    /**
     * Null while no view is attached; every view call checks isViewAttached first.
     */
    private NavDrawerMvpView navDrawerMvpView;

    @Override
    @DebugLog
    public void attachView(NavDrawerMvpView view) {
        this.navDrawerMvpView = view;
    }

    @Override
    @DebugLog
    public void detachView() {
        navDrawerMvpView = null;
    }

    @Override
    public boolean isViewAttached() {
        return navDrawerMvpView != null;
    }

    @Override
    public NavDrawerMvpView getView() {
        return navDrawerMvpView;
    }

    @DebugLog
    void updateFrontpage() {
        // The block runs on a background thread with its own Realm passed as realm, so every query
        // inside must use that parameter.
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            RealmResults<SubredditItem> subredditList = realm.where(SubredditItem.class)
                    .findAllSorted("position", Sort.ASCENDING);
            // Check if frontpage exists, if not add it
            if (!isMultiAlreadyAdded(realm, "frontpage")) {
                // Create the frontpage multi object
                MultiredditItem multiredditItem = new MultiredditItem();
                multiredditItem.setDisplayName("frontpage");
                // Add the frontpage multi to the end of the multireddit list
                RealmResults<MultiredditItem> list = realm.where(MultiredditItem.class)
                        .findAllSorted("position", Sort.ASCENDING);
                // One past the highest multireddit position: with positions 0, 1 and 3 stored the
                // frontpage gets 4; with none it gets 0.
                multiredditItem.setPosition((list.isEmpty()) ? 0 : list.max("position").intValue() + 1);
                // Add all our subreddits into the multi
                RealmList<MultiSubItem> subList = new RealmList<>();
                // Each subreddit enters the frontpage with its index in the position-sorted list
                // as its position.
                for (int i = 0; i < subredditList.size(); i++)
                    subList.add(new MultiSubItem(i, subredditList.get(i).getDisplayName(), null, false));
                multiredditItem.setSubList(subList);
                // Save it to the DB
                realm.copyToRealm(multiredditItem);
            } else {
                // Frontpage multi exists, just update subs
                MultiredditItem multiredditItem = realm.where(MultiredditItem.class)
                        .equalTo("displayName", "frontpage", Case.INSENSITIVE).findFirst();
                // Clear the old list and add all our subreddits into the multi
                multiredditItem.setSubList(null);
                // Positions are rebuilt from the current sorted order, so the frontpage mirrors
                // both the contents and the order of the subreddit list.
                for (int i = 0; i < subredditList.size(); i++)
                    multiredditItem.getSubList().add(new MultiSubItem(i, subredditList.get(i).getDisplayName(), null, false));
                // Save it to the DB
                realm.copyToRealmOrUpdate(multiredditItem);
            }
        });
    }

    @DebugLog
    private boolean isSubAlreadyAdded(String subredditName) {
        // Matching ignores case, so "Pics" and "pics" count as the same subreddit.
        return !Realm.getDefaultInstance().where(SubredditItem.class)
                .equalTo("displayName", subredditName, Case.INSENSITIVE)
                .findAll().isEmpty();
    }

    @DebugLog
    void addSubreddit(SubredditItem sub) {
        // Duplicates are dropped silently, with no error shown.
        if (isSubAlreadyAdded(sub.getDisplayName()))
            return;

        // Position -1 means append: an empty table gives 1, otherwise the highest position plus
        // one, so a highest of 5 gives 6.
        if (sub.getPosition() == -1) {
            RealmResults<SubredditItem> list = Realm.getDefaultInstance().where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING);
            sub.setPosition((list.isEmpty()) ? 1 : (list.sort("position").max("position").intValue() + 1));
        }

        // A synchronous write on the calling thread; copyToRealm stores a managed copy of the
        // given item.
        Realm.getDefaultInstance().beginTransaction();
        Realm.getDefaultInstance().copyToRealm(sub);
        Realm.getDefaultInstance().commitTransaction();
    }

    @DebugLog
    void addSubscriptions(ArrayList<String> subList) {
        // Observable.from emits each name on the calling thread once subscribed; names already
        // stored are filtered out and the rest are parsed and appended one by one.
        Observable.from(subList)
                .filter(sub -> !isSubAlreadyAdded(sub))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttached())
                            getView().hideProgressDialog();
                        // Raised only after every name was handled, marking the drawer adapter as
                        // out of date.
                        Constants.flag_update_nav_adapter = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream early, hides the progress dialog and leaves the
                        // update flag unset.
                        e.printStackTrace();
                        if (isViewAttached())
                            getView().hideProgressDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        addSubreddit(new SubredditItem(-1, TextUtils.getInstance().parseDisplayName(s), null, false));
                    }
                });
    }

    @DebugLog
    private boolean isMultiAlreadyAdded(Realm realm, String multiName) {
        // Uses the given Realm so it can run inside the transaction of its caller.
        return realm.where(MultiredditItem.class)
                .equalTo("displayName", multiName, Case.INSENSITIVE)
                .findFirst() != null;
    }

    @DebugLog
    void addMultireddits(ArrayList<MultiReddit> multiList) {
        // The progress dialog is shown before the transaction starts and hidden at the end of the
        // transaction body.
        if (isViewAttached())
            getView().showProgressDialog(R.string.importing_multis);

        try {
            Realm.getDefaultInstance().executeTransactionAsync(realm -> {
                int multiPos;

                for (int i = 0; i < multiList.size(); i++) {
                    MultiReddit multi = multiList.get(i);
                    // Add the multi to the db
                    if (!isMultiAlreadyAdded(realm, multi.getDisplayName())) {
                        // createObject makes a managed record directly inside the transaction's
                        // Realm.
                        MultiredditItem multiItem = realm.createObject(MultiredditItem.class);
                        multiItem.setDisplayName(multi.getDisplayName());

                        RealmResults<MultiredditItem> list = realm.where(MultiredditItem.class).findAllSorted("position", Sort.ASCENDING);
                        // Position is one past the highest position found, 0 when none exists.
                        multiPos = list.isEmpty() ? 0 : (list.max("position").intValue() + 1);

                        multiItem.setPosition(multiPos);

                        // Each subreddit is stored with its index in the incoming multireddit as
                        // its position.
                        for (int j = 0; j < multi.getSubreddits().size(); j++)
                            multiItem.getSubList().add(new MultiSubItem(j, multi.getSubreddits().get(j).getDisplayName(), null, false));
                    } else {

                        // For a multireddit already stored, only subreddits it does not yet hold
                        // are appended; existing entries are kept.
                        MultiredditItem multiItem = realm.where(MultiredditItem.class).equalTo("displayName", multi.getDisplayName(), Case.INSENSITIVE).findFirst();
                        for (int j = 0; j < multi.getSubreddits().size(); j++) {
                            // The new entry's position is its index in the incoming list.
                            if (!isSubAlreadyAddedToMulti(realm, multi.getDisplayName(), multi.getSubreddits().get(j).getDisplayName()))
                                multiItem.getSubList().add(new MultiSubItem(j, multi.getSubreddits().get(j).getDisplayName(), null, false));
                        }
                        realm.copyToRealmOrUpdate(multiItem);
                    }
                }

                // After all multireddits are merged, duplicate subreddit rows are removed within
                // the same transaction.
                purgeDuplicates(realm);
                if (isViewAttached())
                    getView().hideProgressDialog();
                Constants.flag_update_nav_adapter = true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    private boolean isSubAlreadyAddedToMulti(Realm realm, String multiName, String subredditName) {
        // Finds multireddits with the given name, then narrows them to those holding a subreddit
        // with the given name; a non-empty result means the subreddit is already in that
        // multireddit.
        return !realm.where(MultiredditItem.class)
                .equalTo("displayName", multiName, Case.INSENSITIVE)
                .findAll()
                .where()
                .equalTo("subList.displayName", subredditName, Case.INSENSITIVE)
                .findAll()
                .isEmpty();
    }

    @DebugLog
    private void purgeDuplicates(Realm realm) {
        // Keep a single subreddit entry per display name
        RealmResults<SubredditItem> list = realm.where(SubredditItem.class)
                .findAllSorted("position", Sort.ASCENDING);
        // For each subreddit row, all but one row with the exact same name are deleted; three
        // "pics" rows lose two. Unlike the other lookups, this match is case-sensitive.
        for (int i = 0; i < list.size(); i++) {
            RealmResults<SubredditItem> realmResults = realm.where(SubredditItem.class)
                    .equalTo("displayName", list.get(i).getDisplayName())
                    .findAll();
            while (realmResults.size() > 1)
                realmResults.deleteLastFromRealm();
        }
    }
}
