/*
 * Declares what an image-viewing view offers beyond MvpView's context: caption and title updates,
 * action bar visibility, paging by tap or scroll, fullscreen and slideshow, and downloading,
 * sharing or opening images, with write-permission checks and progress display.
 */
package com.melberel.repost.views;

import android.view.View;

import java.io.File;

/**
 * Interface representing a View in a model view presenter (MVP) pattern.
 */
public interface BaseImageMvpView extends MvpView {

	void updateCaption();
	void updateTitle();

	void showImageActionBar();
	void hideImageActionBar();

	void onImageClicked(View view, float x);

	void scrollLeft();

	void scrollRight();

	void toggleCaption();

	void setFullscreen(boolean fullscreen);

	void getWritePermission();

	boolean hasWritePermission();

	void shareCallback(File file);

	void downloadImage();

	void shareImage();

	void openExternally();

	void setDownloadProgress(int progress);

	void showDownloadProgress(boolean share);

	void hideDownloadProgress();

	void toggleSlideShow();

	void updateMediaScanner(File file);
}
