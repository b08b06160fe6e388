/*
 * Lists what a presenter can ask of the main screen: theme and background changes, cast messages
 * and images, license and read-permission checks, toolbar, drawer and list setup, loading and
 * empty-state display, and handing Realm query results to the list.
 */
package com.melberel.repost.subreddit;

import com.melberel.repost.data.PostItem;
import com.melberel.repost.views.MvpView;

import io.realm.RealmResults;

interface MainMvpView extends MvpView {
    void changeTheme();

    void changeBackground();

    void sendMessageToCast(String message);

    void castImage(String url, String description);

    void verifyLicense();

    /**
     * This is the only member that returns a value; the presenter can branch on it before calling
     * requestReadPermission.
     */
    boolean hasReadPermission();

    void requestReadPermission();

    void setupSharedElementCallback();

    void showLoadingProgress();

    void hideLoadingProgress();

    void setupActionBar();

    void setupNavDrawer();

    void setupSortDrawer();

    void setupList();

    void setListItems(RealmResults<PostItem> items);

    void updateTitle();

    void showEmptyMessage();

    void hideEmptyMessage();

    void requestListUpdate();
}
