/*
 * Sets an AlbumItemFragment's presenter from a Dagger provider. injectMembers and the static
 * injectPresenter each take one value per call, so the provider decides whether fragments share a
 * presenter.
 */
package com.melberel.repost.albumdetails;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlbumItemFragment_MembersInjector implements MembersInjector<AlbumItemFragment> {
  private final Provider<AlbumImageItemPresenter> presenterProvider;

  public AlbumItemFragment_MembersInjector(Provider<AlbumImageItemPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AlbumItemFragment> create(
      Provider<AlbumImageItemPresenter> presenterProvider) {
    return new AlbumItemFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AlbumItemFragment instance) {
    // Only this method checks for null; injectPresenter assigns to the field directly.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(
      AlbumItemFragment instance, Provider<AlbumImageItemPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
