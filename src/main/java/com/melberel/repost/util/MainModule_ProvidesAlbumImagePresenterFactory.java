/*
 * Adapts MainModule.providesAlbumImagePresenter() to Dagger's Factory interface. get() does no
 * caching itself; DaggerMainComponent wraps this factory in DoubleCheck, so the module method runs
 * once per component.
 */
package com.melberel.repost.util;

import com.melberel.repost.albumdetails.AlbumImagePresenter;

import dagger.internal.Factory;

public final class MainModule_ProvidesAlbumImagePresenterFactory implements Factory<AlbumImagePresenter> {
  private final MainModule module;

  public MainModule_ProvidesAlbumImagePresenterFactory(MainModule module) {  
    this.module = module;
  }

  @Override
  public AlbumImagePresenter get() {  
    AlbumImagePresenter provided = module.providesAlbumImagePresenter();
    // A null result fails here with NullPointerException rather than reaching an injected field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AlbumImagePresenter> create(MainModule module) {  
    return new MainModule_ProvidesAlbumImagePresenterFactory(module);
  }

  /**
   * Proxies {@link MainModule#providesAlbumImagePresenter()}.
   */
  public static AlbumImagePresenter proxyProvidesAlbumImagePresenter(MainModule instance) {  
    // Skips the null check that get() performs.
    return instance.providesAlbumImagePresenter();
  }
}
