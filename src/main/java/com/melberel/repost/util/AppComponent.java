/*
 * Dagger singleton component built from AppModule that exposes the Application to dependent code.
 */
package com.melberel.repost.util;

import android.app.Application;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        AppModule.class
})
public interface AppComponent {
    Application application();
}
