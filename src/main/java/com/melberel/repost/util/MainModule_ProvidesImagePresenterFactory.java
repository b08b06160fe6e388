/*
 * Adapts MainModule.providesImagePresenter() to Dagger's Factory interface. DaggerMainComponent
 * wraps it in DoubleCheck, so the module method runs once per component.
 */
package com.melberel.repost.util;

import com.melberel.repost.subredditpost.ImagePresenter;

import dagger.internal.Factory;

public final class MainModule_ProvidesImagePresenterFactory implements Factory<ImagePresenter> {
  private final MainModule module;

  public MainModule_ProvidesImagePresenterFactory(MainModule module) {  
    this.module = module;
  }

  @Override
  public ImagePresenter get() {  
    ImagePresenter provided = module.providesImagePresenter();
    // A null result fails here rather than reaching ImageActivity's field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ImagePresenter> create(MainModule module) {  
    return new MainModule_ProvidesImagePresenterFactory(module);
  }

  /**
   * Proxies {@link MainModule#providesImagePresenter()}.
   */
  public static ImagePresenter proxyProvidesImagePresenter(MainModule instance) {  
    // Bypasses the null check done in get().
    return instance.providesImagePresenter();
  }
}
