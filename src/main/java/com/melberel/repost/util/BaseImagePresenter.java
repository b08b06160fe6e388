/*
 * Downloads a remote image or video for a view. downloadImage only proceeds when the view has
 * write permission and otherwise just requests it, so the caller must call again after it is
 * granted. getImage names the file, prepares the folder and streams the file with Ion; progress
 * and the result reach the view only if it is still attached when each asynchronous callback runs.
 */
package com.melberel.repost.util;

import com.melberel.repost.views.BaseImageMvpView;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.Locale;

/**
 * Presenter for image views: downloads a URL to external storage, then either hands the file to
 * the view for sharing or registers it with the media scanner. V is the view type of the subclass.
 */
public class BaseImagePresenter<V extends BaseImageMvpView> implements Presenter<V> {

    /**
     * A null value means no view is attached, and every view call below checks this first.
     */
    private V baseImageMvpView;
    /**
     * Set by downloadImage; each download keeps its own copy for the async callback.
     */
    private boolean shareFlag;

    @Override
    public void attachView(V view) {
        baseImageMvpView = view;
    }

    @Override
    public void detachView() {
        baseImageMvpView = null;
    }

    @Override
    public boolean isViewAttached() {
        return baseImageMvpView != null;
    }

    @Override
    public V getView() {
        return baseImageMvpView;
    }

    /**
     * The flag is stored before the permission check, and a denied check starts no download and
     * queues nothing.
     */
    public void downloadImage(String url, boolean share) {
        shareFlag = share;
        if (isViewAttached()) {
            if (getView().hasWritePermission()) {
                getImage(url);
            } else {
                getView().getWritePermission();
            }
        }
    }

    private void getImage(String completeURL) {
        if (isViewAttached()) {
            getView().showDownloadProgress(shareFlag);
        }

        // Seconds since the epoch, so 12345678 ms gives "12345"; two downloads in the same second
        // with the same extension get the same name.
        String currentFileName = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        // The first substring that matches wins, so a URL ending in ".gifv" gets ".gif", and
        // anything unmatched, ".jpg" included, falls back to ".jpg".
        if (completeURL.toLowerCase(Locale.US).contains(".jpeg")) {
            currentFileName = currentFileName + ".jpeg";
        } else if (completeURL.toLowerCase(Locale.US).contains(".gif")) {
            currentFileName = currentFileName + ".gif";
        } else if (completeURL.toLowerCase(Locale.US).contains(".png")) {
            currentFileName = currentFileName + ".png";
        } else if (completeURL.toLowerCase(Locale.US).contains(".mp4")) {
            currentFileName = currentFileName + ".mp4";
        } else {
            currentFileName = currentFileName + ".jpg";
        }
        String directory = "/" + Constants.APP_NAME +"/";
        // Shares go to a hidden dot-prefixed folder, "/.Repost_temp/" with the default APP_NAME,
        // instead of the visible app folder.
        if (shareFlag) {
            directory = "/." + Constants.APP_NAME +"_temp/";
        }
        // Create folder if it doesn't exist
        File localFile = new File(Constants.saveDirectory + directory);
        if (!localFile.isDirectory()) {
            localFile.mkdir();
        }

        // if choose to save to sub folders , create sub folder
        if (Constants.SAVE_TO_SUBFOLDER && !shareFlag) {
            // mkdir creates only one level, so the app folder above must already exist before this
            // subfolder is made.
            directory = "/" + Constants.APP_NAME + "/" + Constants.activeSubreddit + "/";
            localFile = new File(Constants.saveDirectory + directory);
            if (!localFile.isDirectory()) {
                localFile.mkdir();
            }
        }

        // delete prev shared images
        if (shareFlag && localFile.isDirectory()) {
            for (String file : localFile.list()) {
                new File(localFile, file).delete();
            }
        }

        // The lambdas re-check attachment through this reference when they fire, not when the
        // request was built.
        BaseImagePresenter<V> presenter = this;
        final boolean share = shareFlag;
        Ion.with(getView().getContext()).
            load(completeURL)
            .progress((downloaded, total) -> {
                // For example, 512 of 2048 bytes gives 0.25 × 100 = 25 percent.
                int percent = (int) (((double) downloaded / (double) total) * 100);
                if (presenter.isViewAttached()) {
                    presenter.getView().setDownloadProgress(percent);
                }
            })
            .write(new File(Constants.saveDirectory + directory + currentFileName))
            .setCallback((e, result) -> {
                if (presenter.isViewAttached()) {
                    presenter.getView().hideDownloadProgress();
                    // result is the written File; when it is null the view only has its progress
                    // hidden.
                    if (result != null) {
                        // share image
                        if (share) {
                            presenter.getView().shareCallback(result);
                         } else { // or tell media scanner
                            presenter.getView().updateMediaScanner(result);
                        }
                    }
                }
                // Errors are logged whether or not a view is still attached.
                if (e != null) {
                    e.printStackTrace();
                }
            });
    }
}
