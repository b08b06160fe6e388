/*
 * Fills ImageActivity.presenter from a Provider. injectMembers first rejects a null activity and
 * then asks the provider for a value on every call. The static injectPresenter makes the same
 * assignment without the null check.
 */
package com.melberel.repost.subredditpost;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImageActivity_MembersInjector implements MembersInjector<ImageActivity> {
  private final Provider<ImagePresenter> presenterProvider;

  public ImageActivity_MembersInjector(Provider<ImagePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ImageActivity> create(Provider<ImagePresenter> presenterProvider) {
    return new ImageActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ImageActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether the presenter is new or shared depends on the provider's scope, not on this class.
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(
      ImageActivity instance, Provider<ImagePresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
