package com.melberel.repost.albumdetails;

import com.melberel.repost.util.BaseImagePresenter;

/**
 * Presenter of the album image screen: attachView, detachView and downloadImage (save or share the
 * image on screen) all come from BaseImagePresenter.
 */
public class AlbumImagePresenter extends BaseImagePresenter<AlbumImageMvpView> {
}
