/*
 * Dagger factory for the activity provided by ImageActivityModule. get calls the module on every
 * call and throws if it returns null. create wraps a module in a new factory. The static proxy
 * calls the module method directly, without the null check.
 */
package com.melberel.repost.subredditpost;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ImageActivityModule_ProvidesImageActivityFactory
    implements Factory<ImageActivity> {
  private final ImageActivityModule module;

  public ImageActivityModule_ProvidesImageActivityFactory(ImageActivityModule module) {
    this.module = module;
  }

  @Override
  public ImageActivity get() {
    // The module holds the activity given at construction, so this check fails only if that
    // reference was null.
    return Preconditions.checkNotNull(
        module.providesImageActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageActivity> create(ImageActivityModule module) {
    return new ImageActivityModule_ProvidesImageActivityFactory(module);
  }

  /** Proxies {@link ImageActivityModule#providesImageActivity()}. */
  public static ImageActivity proxyProvidesImageActivity(ImageActivityModule instance) {
    return instance.providesImageActivity();
  }
}
