/*
 * Chooses how one album item is shown in an ImageItemMvpView: as a video, in a plain image view,
 * or as a full image. It opens a Realm in attachView and closes it in detachView, so setAlbumPos
 * must run between those two calls. getImage and getCurrentImage may be called only after
 * setAlbumPos has picked the item.
 */
package com.melberel.repost.albumdetails;

import com.melberel.repost.data.AlbumItem;
import com.melberel.repost.subredditpost.ImageItemMvpView;
import com.melberel.repost.util.Presenter;
import com.melberel.repost.util.TextUtils;

import io.realm.Realm;

public class AlbumImageItemPresenter implements Presenter<ImageItemMvpView> {
    private AlbumItem albumItem;
    private ImageItemMvpView imageItemMvpView;
    private Realm realm;

    @Override public void attachView(ImageItemMvpView view) {
        imageItemMvpView = view;
        realm = Realm.getDefaultInstance();
    }

    @Override public void detachView() {
        imageItemMvpView = null;
        realm.close();
    }

    @Override public boolean isViewAttached() {
        return imageItemMvpView != null;
    }

    @Override public ImageItemMvpView getView() {
        return imageItemMvpView;
    }

    void setAlbumPos(int pos) {
        // Indexes all stored AlbumItem rows in query order; a position outside that range throws.
        albumItem = realm.where(AlbumItem.class).findAll().get(pos);
    }

    public void getImage() {
        if (isViewAttached()) {
            getView().showThumbnail();
            getView().showLoadingProgress();
        }
        try {
            // The ".gifv" test must come before the ".gif" branch, since every ".gifv" path also
            // contains ".gif".
            if (albumItem.getImage().contains(".gifv") || albumItem.getImage()
                    .contains(".mp4")) {
                if (isViewAttached()) getView().hideThumbnailDelayed();
                String videoUri = albumItem.getImage();
                if (videoUri.contains(".gifv")) {
                    // Only ".gifv" paths go through gifToMp4; ".mp4" paths are passed to the view
                    // unchanged.
                    videoUri = TextUtils.getInstance().gifToMp4(videoUri);
                }
                if (isViewAttached()) {
                    getView().showVideoGif(videoUri);
                }
            } else if (albumItem.getImage().contains(".gif")) {
                if (isViewAttached()) {
                    getView().showClassicImageView();
                }
            } else {
                if (isViewAttached()) getView().showFullImage();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public String getCurrentImage() {
        return albumItem.getImage();
    }
}
