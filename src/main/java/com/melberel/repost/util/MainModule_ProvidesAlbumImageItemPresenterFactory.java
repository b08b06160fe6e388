/*
 * Adapts MainModule.providesAlbumImageItemPresenter() to Dagger's Factory interface. Each get()
 * calls the module method again, and no caching wrapper is used, so every call yields a new
 * presenter.
 */
package com.melberel.repost.util;

import com.melberel.repost.albumdetails.AlbumImageItemPresenter;

import dagger.internal.Factory;

public final class MainModule_ProvidesAlbumImageItemPresenterFactory implements Factory<AlbumImageItemPresenter> {
  private final MainModule module;

  public MainModule_ProvidesAlbumImageItemPresenterFactory(MainModule module) {  
    this.module = module;
  }

  @Override
  public AlbumImageItemPresenter get() {  
    AlbumImageItemPresenter provided = module.providesAlbumImageItemPresenter();
    // A null from the module is rejected here instead of being injected into a fragment field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AlbumImageItemPresenter> create(MainModule module) {  
    return new MainModule_ProvidesAlbumImageItemPresenterFactory(module);
  }

  /**
   * Proxies {@link MainModule#providesAlbumImageItemPresenter()}.
   */
  public static AlbumImageItemPresenter proxyProvidesAlbumImageItemPresenter(MainModule instance) {  
    // Unlike get(), this returns whatever the module yields, null included.
    return instance.providesAlbumImageItemPresenter();
  }
}
