/*
 * Adapts MainModule.providesImageItemPresenter() to Dagger's Factory interface. Nothing caches it,
 * so each get() builds a new presenter, one per injected ImageItemFragment.
 */
package com.melberel.repost.util;

import com.melberel.repost.subredditpost.ImageItemPresenter;

import dagger.internal.Factory;

public final class MainModule_ProvidesImageItemPresenterFactory implements Factory<ImageItemPresenter> {
  private final MainModule module;

  public MainModule_ProvidesImageItemPresenterFactory(MainModule module) {  
    this.module = module;
  }

  @Override
  public ImageItemPresenter get() {  
    ImageItemPresenter provided = module.providesImageItemPresenter();
    // A null from the module fails here instead of being stored in the fragment.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ImageItemPresenter> create(MainModule module) {  
    return new MainModule_ProvidesImageItemPresenterFactory(module);
  }

  /**
   * Proxies {@link MainModule#providesImageItemPresenter()}.
   */
  public static ImageItemPresenter proxyProvidesImageItemPresenter(MainModule instance) {  
    // Returns the module's result as is, null included, unlike get().
    return instance.providesImageItemPresenter();
  }
}
