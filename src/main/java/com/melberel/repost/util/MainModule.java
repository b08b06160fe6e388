/*
 * Supplies the objects injected into screens: the default shared preferences, which need the
 * Application, and six presenters built with no-arg constructors. Five methods carry @Singleton,
 * so the component caches their results, while the two item presenters are rebuilt on each
 * request.
 */
package com.melberel.repost.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melberel.repost.album.AlbumPresenter;
import com.melberel.repost.albumdetails.AlbumImageItemPresenter;
import com.melberel.repost.albumdetails.AlbumImagePresenter;
import com.melberel.repost.subreddit.MainPresenter;
import com.melberel.repost.subredditpost.ImageItemPresenter;
import com.melberel.repost.subredditpost.ImagePresenter;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class MainModule {
    public MainModule() {
    }

    @Provides
    @Singleton
    SharedPreferences providesSharedPreferences(Application application) {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    @Provides
    @Singleton
    MainPresenter providesMainPresenter() {
        return new MainPresenter();
    }

    @Provides
    @Singleton
    ImagePresenter providesImagePresenter() {
        return new ImagePresenter();
    }

    @Provides
    ImageItemPresenter providesImageItemPresenter() {
        return new ImageItemPresenter();
    }

    @Provides
    @Singleton
    AlbumPresenter providesAlbumPresenter() {
        return new AlbumPresenter();
    }

    @Provides
    @Singleton
    AlbumImagePresenter providesAlbumImagePresenter() {
        return new AlbumImagePresenter();
    }

    /**
     * Unscoped likewise: one new presenter per AlbumItemFragment.
     */
    @Provides
    AlbumImageItemPresenter providesAlbumImageItemPresenter() {
        return new AlbumImageItemPresenter();
    }
}
