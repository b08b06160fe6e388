/*
 * Marker interface for the album image screen that adds nothing to BaseImageMvpView.
 */
package com.melberel.repost.albumdetails;

import com.melberel.repost.views.BaseImageMvpView;

interface AlbumImageMvpView extends BaseImageMvpView {

}
