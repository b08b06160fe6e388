/*
 * View contract for the image pager screen: fill the pager with stored posts, toggle the album
 * button, and fade the surrounding chrome while an image is dragged.
 */
package com.melberel.repost.subredditpost;

import com.melberel.repost.data.PostItem;
import com.melberel.repost.views.BaseImageMvpView;

import io.realm.RealmResults;

public interface ImageMvpView extends BaseImageMvpView {
        void setPagerItems(RealmResults<PostItem> list);

        void showAlbumButton(boolean show);

        void onAlbumClicked();

        void fadeChrome(float offset, boolean showAlbumButton);
}
