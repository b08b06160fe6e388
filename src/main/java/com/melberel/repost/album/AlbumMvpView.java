/*
 * Callbacks AlbumPresenter drives on the album screen: progress visibility, failure reporting,
 * grid setup and filling it with Realm results.
 */
package com.melberel.repost.album;

import com.melberel.repost.data.AlbumItem;
import com.melberel.repost.views.MvpView;

import io.realm.RealmResults;

interface AlbumMvpView extends MvpView {
    void showLoadingProgress();
    void hideLoadingProgress();
    void onLoadingFailed();
    void setupList();
    void setListItems(RealmResults<AlbumItem> albumItems);
}
