/*
 * Hands Dagger the default SharedPreferences. Each get() fetches the Application from its
 * provider, passes it to MainModule.providesSharedPreferences and throws a NullPointerException if
 * the result is null. create builds a factory from a module and a provider.
 */
package com.melberel.repost.util;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for the default SharedPreferences, built from the Application provider.
 */
public final class MainModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final MainModule module;

  private final Provider<Application> applicationProvider;

  public MainModule_ProvidesSharedPreferencesFactory(MainModule module,
      Provider<Application> applicationProvider) {  
    this.module = module;
    // Held as a provider, so the Application is only requested when get runs.
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {  
    SharedPreferences provided = module.providesSharedPreferences(applicationProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SharedPreferences> create(MainModule module,
      Provider<Application> applicationProvider) {  
    return new MainModule_ProvidesSharedPreferencesFactory(module, applicationProvider);
  }

  /**
   * Proxies {@link MainModule#providesSharedPreferences(Application)}.
   */
  public static SharedPreferences proxyProvidesSharedPreferences(MainModule instance,
      Application application) {  
    // Takes the Application directly and, unlike get, does not check the result for null.
    return instance.providesSharedPreferences(application);
  }
}
