/*
 * Loads one PostItem from the default Realm by position and tells the attached view how to display
 * it. attachView opens the Realm and must precede setPostPos, which queries it; detachView closes
 * it. getImage first rewrites the stored image URL where needed, then chooses video, plain image
 * or full image from substrings of the URLs.
 */
package com.melberel.repost.subredditpost;

import com.melberel.repost.data.PostItem;
import com.melberel.repost.util.Presenter;
import com.melberel.repost.util.TextUtils;

import hugo.weaving.DebugLog;

import io.realm.Realm;

public class ImageItemPresenter implements Presenter<ImageItemMvpView> {
    private ImageItemMvpView imageItemMvpView;

    private Realm realm;
    private PostItem postItem;

    @Override public void attachView(ImageItemMvpView view) {
        this.imageItemMvpView = view;
        realm = Realm.getDefaultInstance();
    }

    @Override public void detachView() {
        this.imageItemMvpView = null;
        realm.close();
    }

    @Override public boolean isViewAttached() {
        return imageItemMvpView != null;
    }

    @Override public ImageItemMvpView getView() {
        return imageItemMvpView;
    }

    /**
     * Takes the pos-th of all stored PostItem rows, in the query's unsorted order.
     */
    public void setPostPos(int pos) {
        postItem = realm
            .where(PostItem.class)
            .findAll()
            .get(pos);
    }

    public void getImage() {
        if (isViewAttached()) {
            getView().showThumbnail();
            getView().showLoadingProgress();
        }
        setupGifThumbnail();

        try {
            // The gif URL is checked before the image URL, so a .gifv or .mp4 link always plays as
            // video, with .gifv converted by gifToMp4 first. Any exception, such as one from a
            // null URL, is only printed, which leaves the thumbnail and spinner showing.
            if (postItem.getGif().contains(".gifv") || postItem.getGif().contains(".mp4")) {
                if (isViewAttached())
                    getView().hideThumbnailDelayed();
                String url = postItem.getGif();
                if (url.contains(".gifv"))
                    url = TextUtils.getInstance().gifToMp4(url);
                if (isViewAttached())
                    getView().showVideoGif(url);
            } else if (postItem.getImage().contains(".gif")) {
                if (isViewAttached()) {
                    getView().showClassicImageView();
                }
            } else {
                if (isViewAttached()) {
                    getView().showFullImage();
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * A .gif link that is not .gifv replaces the image URL, and an image URL still lacking a known
     * extension is replaced by the thumbnail URL. Both writes go inside Realm transactions because
     * the post is a managed object. For example, gif "x.gif" sets image to "x.gif", which has an
     * extension and so stays; getImage then skips the video test and calls showClassicImageView.
     */
    private void setupGifThumbnail() {
        try {
            if (postItem.getGif().contains(".gif") && !postItem.getGif().contains(".gifv")) {
                realm.beginTransaction();
                postItem.setImage(postItem.getGif());
                realm.commitTransaction();
            }
            if (!hasExtension(postItem.getImage())) {
                realm.beginTransaction();
                postItem.setImage(postItem.getThumb());
                realm.commitTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    private boolean hasExtension(String url) {
        // This is a plain substring test, so an extension anywhere in the URL, even in a query
        // string, counts.
        return url.contains(".jpg")
            || url.contains(".png")
            || url.contains(".gif")
            || url.contains(".webm")
            || url.contains(".mp4")
            || url.contains(".jpeg");
    }

    PostItem getCurrentPost() {
        return postItem;
    }

}
