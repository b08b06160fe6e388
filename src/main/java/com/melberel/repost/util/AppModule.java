package com.melberel.repost.util;

import android.app.Application;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Binds the one Application instance, built by MultiDexApplication with itself.
 */
@dagger.Module
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * Singleton, so one instance for the component's life; the factory rejects a null one.
     */
    @Provides
    @Singleton
    Application providesApplication() {
        return application;
    }
}
