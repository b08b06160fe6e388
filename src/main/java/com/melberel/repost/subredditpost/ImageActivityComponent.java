/*
 * Dagger subcomponent in activity scope that injects ImageActivity's fields using
 * ImageActivityModule; inject returns the activity it was given.
 */
package com.melberel.repost.subredditpost;

import com.melberel.repost.util.ActivityScope;

import dagger.Subcomponent;

@ActivityScope
@Subcomponent(modules = {ImageActivityModule.class})
public interface ImageActivityComponent {

    ImageActivity inject(ImageActivity activity);
}
