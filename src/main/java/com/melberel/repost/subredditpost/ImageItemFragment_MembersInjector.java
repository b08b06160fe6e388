/*
 * Sets ImageItemFragment's presenter field from a Provider. Each injection calls get() again, so
 * whether instances are shared is decided by the provider.
 */
package com.melberel.repost.subredditpost;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageItemFragment_MembersInjector implements MembersInjector<ImageItemFragment> {
  private final Provider<ImageItemPresenter> presenterProvider;

  public ImageItemFragment_MembersInjector(Provider<ImageItemPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ImageItemFragment> create(
      Provider<ImageItemPresenter> presenterProvider) {
    return new ImageItemFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ImageItemFragment instance) {
    // Throws for a null fragment before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  /**
   * The same assignment as injectMembers, without the null check.
   */
  public static void injectPresenter(
      ImageItemFragment instance, Provider<ImageItemPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
