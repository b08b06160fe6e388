/*
 * Declares the singleton-scoped injection entry points, one inject method per activity or
 * fragment. Each one fills that object's injected fields from AppModule and MainModule bindings.
 */
package com.melberel.repost.util;

import com.melberel.repost.album.AlbumActivity;
import com.melberel.repost.albumdetails.AlbumImageActivity;
import com.melberel.repost.albumdetails.AlbumItemFragment;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.subredditpost.ImageActivity;
import com.melberel.repost.subredditpost.ImageItemFragment;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, MainModule.class})
public interface MainComponent {

    void inject(LauncherActivity launcherActivity);

    void inject(ImageActivity imageActivity);

    void inject(ImageItemFragment imageItemFragment);

    void inject(AlbumActivity albumActivity);

    void inject(AlbumImageActivity albumImageActivity);

    void inject(AlbumItemFragment albumItemFragment);
}
