/*
 * Backs the image pager with every PostItem row from the default Realm, which attachView opens and
 * queries and detachView closes. The current post is the row indexed by Constants.galleryPosition.
 * Drag offsets are passed to the view along with whether that post is an album.
 */
package com.melberel.repost.subredditpost;

import com.melberel.repost.data.PostItem;
import com.melberel.repost.util.BaseImagePresenter;
import com.melberel.repost.util.Constants;

import io.realm.Realm;
import io.realm.RealmResults;

public class ImagePresenter  extends BaseImagePresenter<ImageMvpView> {
    private Realm realm;
    private RealmResults<PostItem> postList;

    @Override public void attachView(ImageMvpView view) {
        super.attachView(view);
        realm = Realm.getDefaultInstance();
        postList = realm.where(PostItem.class).findAll();
    }

    @Override public void detachView() {
        super.detachView();
        realm.close();
    }

    @Override public boolean isViewAttached() {
        return super.isViewAttached();
    }

    @Override public ImageMvpView getView() {
        return super.getView();
    }

    void initPager() {
        if (isViewAttached())
            getView().setPagerItems(postList);
    }

    void dragImageOffset(float offset) {
        if (isViewAttached())
            getView().fadeChrome(offset, isAlbum());
    }

    boolean isAlbum() {
        // A post counts as an album unless its album field contains the text "null".
        return !postList.get(Constants.galleryPosition).getAlbum().contains("null");
    }

    PostItem getCurrentPost() {
        return postList.get(Constants.galleryPosition);
    }

}
