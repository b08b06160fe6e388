/*
 * Adapts MainModule.providesMainPresenter() to Dagger's Factory interface. A DoubleCheck wrapper
 * in DaggerMainComponent limits the module call to once per component.
 */
package com.melberel.repost.util;

import com.melberel.repost.subreddit.MainPresenter;

import dagger.internal.Factory;

public final class MainModule_ProvidesMainPresenterFactory implements Factory<MainPresenter> {
  private final MainModule module;

  public MainModule_ProvidesMainPresenterFactory(MainModule module) {  
    this.module = module;
  }

  @Override
  public MainPresenter get() {  
    MainPresenter provided = module.providesMainPresenter();
    // A null result fails here rather than being injected into LauncherActivity.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<MainPresenter> create(MainModule module) {  
    return new MainModule_ProvidesMainPresenterFactory(module);
  }

  /**
   * Proxies {@link MainModule#providesMainPresenter()}.
   */
  public static MainPresenter proxyProvidesMainPresenter(MainModule instance) {  
    // Calls the module directly, without get()'s null check.
    return instance.providesMainPresenter();
  }
}
