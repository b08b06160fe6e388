/*
 * Dagger member injector for AlbumActivity: it keeps a provider of AlbumPresenter and writes
 * presenterProvider.get() into the activity's package-visible presenter field, which therefore
 * cannot be private. injectMembers rejects a null activity with a NullPointerException, while the
 * static injectPresenter helper has no such check.
 */
package com.melberel.repost.album;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the injected presenter field on AlbumActivity. Every call asks the provider for the
 * presenter.
 */
public final class AlbumActivity_MembersInjector
    implements MembersInjector<AlbumActivity> {
  private final Provider<AlbumPresenter> presenterProvider;

  public AlbumActivity_MembersInjector(Provider<AlbumPresenter> presenterProvider) {  
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AlbumActivity> create(Provider<AlbumPresenter> presenterProvider) {  
      return new AlbumActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AlbumActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(AlbumActivity instance, Provider<AlbumPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
