/*
 * Fills the presenter field of an AlbumImageActivity from a Dagger provider. Both injectMembers
 * and the static injectPresenter take one value from the provider per call, so the provider's
 * scoping decides whether activities share a presenter.
 */
package com.melberel.repost.albumdetails;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlbumImageActivity_MembersInjector implements MembersInjector<AlbumImageActivity> {
  private final Provider<AlbumImagePresenter> presenterProvider;

  public AlbumImageActivity_MembersInjector(Provider<AlbumImagePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AlbumImageActivity> create(
      Provider<AlbumImagePresenter> presenterProvider) {
    return new AlbumImageActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AlbumImageActivity instance) {
    // Only this method checks for null; injectPresenter assigns to the field directly.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(
      AlbumImageActivity instance, Provider<AlbumImagePresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
