/*
 * Fills the sharedPref and presenter fields of a LauncherActivity from two Dagger providers. The
 * constructor or create stores the providers, and injectMembers then sets both fields in one call.
 * The static injectSharedPref and injectPresenter each set one field from a provider passed in by
 * the caller.
 */
package com.melberel.repost.subreddit;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LauncherActivity_MembersInjector implements MembersInjector<LauncherActivity> {
  private final Provider<SharedPreferences> sharedPrefProvider;

  private final Provider<MainPresenter> presenterProvider;

  public LauncherActivity_MembersInjector(
      Provider<SharedPreferences> sharedPrefProvider,
      Provider<MainPresenter> presenterProvider) {
    this.sharedPrefProvider = sharedPrefProvider;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LauncherActivity> create(
      Provider<SharedPreferences> sharedPrefProvider,
      Provider<MainPresenter> presenterProvider) {
    return new LauncherActivity_MembersInjector(sharedPrefProvider, presenterProvider);
  }

  @Override
  public void injectMembers(LauncherActivity instance) {
    // A null activity is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in this fixed order; each get() may run provider work, so sharedPref is
    // set before presenter.
    instance.sharedPref = sharedPrefProvider.get();
    instance.presenter = presenterProvider.get();
  }

  /**
   * Has no null check; per Java assignment rules, a null instance throws NullPointerException only
   * after sharedPrefProvider.get() has already run.
   */
  public static void injectSharedPref(LauncherActivity instance,
      Provider<SharedPreferences> sharedPrefProvider) {
    instance.sharedPref = sharedPrefProvider.get();
  }

  public static void injectPresenter(LauncherActivity instance,
      Provider<MainPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
