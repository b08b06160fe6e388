/*
 * Callbacks ImageItemPresenter uses to switch the page between thumbnail, spinner, video, plain
 * image and zoomable image.
 */
package com.melberel.repost.subredditpost;

import com.melberel.repost.views.MvpView;

public interface ImageItemMvpView extends MvpView {
    void showThumbnail();

    void hideThumbnail();

    void hideThumbnailDelayed();

    void showLoadingProgress();

    void hideLoadingProgress();

    void showVideoGif(String url);

    void showClassicImageView();

    void showFullImage();

}
