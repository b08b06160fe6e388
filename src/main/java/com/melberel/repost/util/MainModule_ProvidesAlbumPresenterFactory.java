/*
 * Adapts MainModule.providesAlbumPresenter() to Dagger's Factory interface. DaggerMainComponent
 * wraps it in DoubleCheck, so get() reaches the module only once per component.
 */
package com.melberel.repost.util;

import com.melberel.repost.album.AlbumPresenter;

import dagger.internal.Factory;

public final class MainModule_ProvidesAlbumPresenterFactory implements Factory<AlbumPresenter> {
  private final MainModule module;

  public MainModule_ProvidesAlbumPresenterFactory(MainModule module) {  
    this.module = module;
  }

  @Override
  public AlbumPresenter get() {  
    AlbumPresenter provided = module.providesAlbumPresenter();
    // A null result fails here rather than being injected into AlbumActivity.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AlbumPresenter> create(MainModule module) {  
    return new MainModule_ProvidesAlbumPresenterFactory(module);
  }

  /**
   * Proxies {@link MainModule#providesAlbumPresenter()}.
   */
  public static AlbumPresenter proxyProvidesAlbumPresenter(MainModule instance) {  
    // Calls the module directly, without get()'s null check.
    return instance.providesAlbumPresenter();
  }
}
