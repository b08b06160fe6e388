/*
 * Dagger module that supplies the ImageActivity passed to its constructor to the activity-scoped
 * graph. That single instance is what anything in the scope receives.
 */
package com.melberel.repost.subredditpost;

import com.melberel.repost.util.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ImageActivityModule {

    private ImageActivity activity;

    public ImageActivityModule(ImageActivity activity){
        this.activity = activity;
    }

    @Provides
    @ActivityScope
    ImageActivity providesImageActivity(){
        return activity;
    }
}
