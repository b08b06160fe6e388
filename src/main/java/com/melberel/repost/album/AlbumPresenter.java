/*
 * Loads the images of the album linked from the selected post and caches them as AlbumItem rows in
 * Realm, which the view displays. attachView opens a UI-thread Realm and a query over all
 * AlbumItem rows, and detachView must follow to unsubscribe and close it. getAlbumItems either
 * reuses the cached rows or clears them, extracts the album hash from the post's album URL and
 * fetches the album through the Imgur API on an io thread. It then writes filtered image URLs and
 * captions on a new thread before handing the results to the view on the main thread, with one
 * subscription field tracking whichever stage is running.
 */
package com.melberel.repost.album;

import android.util.Log;

import com.melberel.repost.data.AlbumItem;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.data.api.ApiService;
import com.melberel.repost.data.imgur.Album;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.Presenter;
import com.melberel.repost.util.TextUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlbumPresenter implements Presenter<AlbumMvpView> {

    private AlbumMvpView albumMvpView;
    private Realm realm;
    private Realm realmBg;
    /**
     * Holds the network call first and is replaced by the mapping stage in onNext, so later
     * unsubscribe calls target the stage that is running.
     */
    Subscription subscription;
    /**
     * Query over every AlbumItem, created in attachView and passed to the view as is; no new query
     * is made after the background write.
     */
    RealmResults<AlbumItem> albumList;

    @Override
    public void attachView(AlbumMvpView view) {
        albumMvpView = view;
        realm = Realm.getDefaultInstance();
        albumList = realm.where(AlbumItem.class).findAll();
    }

    @Override
    public void detachView() {
        albumMvpView = null;
        if (subscription != null) subscription.unsubscribe();
        // Closing the Realm also invalidates albumList, so the view must not read it after detach.
        realm.close();
    }

    @Override
    public boolean isViewAttached() {
        return albumMvpView != null;
    }

    @Override
    public AlbumMvpView getView() {
        return albumMvpView;
    }

    private void emptyAlbumList() {
        // The empty check avoids opening a transaction when nothing is cached; an
        // IllegalStateException thrown while deleting is printed and the load goes on.
        try{
            if (!albumList.isEmpty()) {
                realm.beginTransaction();
                albumList.deleteAllFromRealm();
                realm.commitTransaction();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * true fetches from the network after wiping the cache; false shows the rows left from an
     * earlier load.
     */
    void getAlbumItems(boolean shouldFetchAlbums) {
        if (subscription != null) subscription.unsubscribe();

        // With blockImgur set, no request is made and the view is told the load failed, which
        // shows a toast and closes the album screen.
        if (Constants.blockImgur) {
            if (isViewAttached()) {
                getView().hideLoadingProgress();
                getView().onLoadingFailed();
            }
            return;
        }
        if (shouldFetchAlbums) {
            if (isViewAttached()) getView().showLoadingProgress();
        } else {
            if (isViewAttached()) {
                getView().hideLoadingProgress();
                getView().setListItems(albumList);
            }
            return;
        }

        emptyAlbumList();

        RealmResults<PostItem> postItemsListCached = realm.where(PostItem.class).findAll();
        // Constants.galleryPosition indexes the cached posts, so it must be below their count, and
        // that post's album value is treated as a URL.
        String albumUrl = (postItemsListCached.get(Constants.galleryPosition)).getAlbum();

        // Example: "x/a/abc12/" loses its trailing slash, and the part after the last slash,
        // "abc12", becomes the hash.
        if (albumUrl.endsWith("/")) albumUrl = albumUrl.substring(0, albumUrl.length() - 1);
        String albumHash = albumUrl.substring(albumUrl.lastIndexOf("/") + 1, albumUrl.length());

        ApiService.ImgurApiInterface apiService = ApiService.getImgurApiService().create(ApiService.ImgurApiInterface.class);

        if (subscription != null) subscription.unsubscribe();
        // The request is made at most three times, one try plus two retries, before onError;
        // results arrive on the main thread.
        subscription = apiService.getImgurAlbum(albumHash)
                .retry(2L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Album>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        if (isViewAttached()) {
                            getView().hideLoadingProgress();
                            // By this point the cache has already been emptied, so the screen is
                            // closed rather than showing stale rows.
                            getView().onLoadingFailed();
                        }
                    }

                    @Override
                    public void onNext(Album album) {
                        Log.d("retrofit", "response image count: " + album.getData().getImagesCount());
                        // defer builds the mapping chain only on subscribe; mapAlbumImages runs on
                        // a new thread and the reply reaches the view on the main thread.
                        // Reassigning subscription lets detachView stop this stage too.
                        subscription = Observable.defer(() -> Observable.just(album)
                                .map(AlbumPresenter.this::mapAlbumImages)
                                .retry(2L)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread()))
                                .subscribe(new Subscriber<Album>() {

                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        subscription.unsubscribe();
                                        if (e != null) e.printStackTrace();

                                        if (isViewAttached()) {
                                            getView().hideLoadingProgress();
                                        }
                                    }

                                    @Override
                                    public void onNext(Album album) {
                                        // Unsubscribing in both callbacks ends the stage once its
                                        // single item has arrived or failed.
                                        subscription.unsubscribe();

                                        if (isViewAttached()) {
                                            getView().hideLoadingProgress();
                                            // albumList is the UI-thread query from attachView;
                                            // the view reads the newly written rows through it.
                                            getView().setListItems(albumList);
                                        }
                                    }
                                });
                    }
                });
    }


    /**
     * Collects link and caption per image in order, drops entries whose link contains "?fb" and,
     * when filter_all_gifs is set, any containing ".gif" (which also matches ".gifv"), then
     * inserts one AlbumItem per remaining pair. The two lists stay index-aligned because each
     * removal hits both at the same index. The album is returned unchanged so the chain still
     * emits it.
     */
    final Album mapAlbumImages(final Album album) {

        final List<String> imagesUrlsList = new ArrayList<>();
        final List<String> imagesTextsList = new ArrayList<>();

        String imageUrl, imageText;
        for (int i=0; i < album.getData().getImages().size(); i++) {
            imageUrl = album.getData().getImages().get(i).getLink();
            imageText = "";

            // we may be unlucky
            try{
                // If reading the title throws, the caption stays the empty string set above.
                imageText = album.getData().getImages().get(i).getTitle();
            }catch(Exception e){
            }

            //repairing the image caption since sometimes it is saved as "null"
            if (imageText == null || imageText.equals("null"))
                imageText = "";

            imagesUrlsList.add(i, imageUrl);
            imagesTextsList.add(i, imageText);
        }

        // since all images are a part of an imgur album, no need to filter imgur source.
        // removing FB-based images from the imgur API response, in case some appear
        for (int i=0; i < imagesUrlsList.size(); i++)
            if (imagesUrlsList.get(i).contains("?fb")) {
                imagesUrlsList.remove(i);
                imagesTextsList.remove(i);
                // Stepping back rechecks the element that slid into slot i after the removal.
                i--;
            }

        if (Constants.filter_all_gifs)
            for (int i=0; i < imagesUrlsList.size(); i++) {
                if( imagesUrlsList.get(i).contains(".gif")) {
                    imagesUrlsList.remove(i);
                    imagesTextsList.remove(i);
                    i--;
                }
            }

        // A separate Realm is opened because this runs off the UI thread and Realm instances are
        // bound to the thread that opened them; it is closed right after the write.
        realmBg = Realm.getDefaultInstance();
        realmBg.executeTransaction(realm -> {
            try {
                // An exception mid-loop is caught inside the transaction, so the rows copied
                // before it are still committed.
                for (int i=0; i < imagesUrlsList.size(); i++) {
                    realm.copyToRealm(new AlbumItem(imagesUrlsList.get(i), imagesTextsList.get(i)));
                }
            } catch (Exception e) {
                //IllegalStateException: The transaction was not active or the RealmList contains Realm objects from different Realms than the target Realm.
                e.printStackTrace();
            }
        });
        realmBg.close();

        return album;
    }

    public String getCurrentImage() {
        // Constants.subGalleryPosition must be a valid index into the cached items; a link
        // containing ".gifv" is passed through gifToMp4, others are returned as stored.
        String currentImage = albumList.get(Constants.subGalleryPosition).getImage();

        if (currentImage.contains(".gifv")) currentImage = TextUtils.getInstance().gifToMp4(currentImage);

        return currentImage;
    }
}
