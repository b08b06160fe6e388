/*
 * Hands Dagger the Application held by an AppModule. get() asks the module on each request and
 * throws a NullPointerException if the result is null. create builds a factory for one module.
 */
package com.melberel.repost.util;

import android.app.Application;

import dagger.internal.Factory;

/**
 * Factory for the Application. The component wraps it in DoubleCheck.
 */
public final class AppModule_ProvidesApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvidesApplicationFactory(AppModule module) {  
    this.module = module;
  }

  @Override
  public Application get() {  
    Application provided = module.providesApplication();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Application> create(AppModule module) {  
    return new AppModule_ProvidesApplicationFactory(module);
  }

  /**
   * Proxies {@link AppModule#providesApplication()}.
   */
  public static Application proxyProvidesApplication(AppModule instance) {  
    // Calls the module directly, without the null check that get performs.
    return instance.providesApplication();
  }
}
