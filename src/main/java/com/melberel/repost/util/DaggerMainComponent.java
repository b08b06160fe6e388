/*
 * Builds the app's dependency graph and fills the injectable fields of six screens. The Builder
 * collects the two modules, and build() hands them to the private constructor. initialize() then
 * creates one provider per binding and one members injector per screen type, and each inject()
 * only delegates to the matching injector. Singleton-scoped bindings are wrapped in DoubleCheck,
 * so one component instance hands out one shared object for each of them, while the two item
 * presenters are created anew on every injection. A component can only come from
 * builder().build(), because the constructor is private.
 */
package com.melberel.repost.util;

import android.app.Application;
import android.content.SharedPreferences;

import com.melberel.repost.album.AlbumActivity;
import com.melberel.repost.album.AlbumActivity_MembersInjector;
import com.melberel.repost.album.AlbumPresenter;
import com.melberel.repost.albumdetails.AlbumImageActivity;
import com.melberel.repost.albumdetails.AlbumImageActivity_MembersInjector;
import com.melberel.repost.albumdetails.AlbumImageItemPresenter;
import com.melberel.repost.albumdetails.AlbumImagePresenter;
import com.melberel.repost.albumdetails.AlbumItemFragment;
import com.melberel.repost.albumdetails.AlbumItemFragment_MembersInjector;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.subreddit.LauncherActivity_MembersInjector;
import com.melberel.repost.subreddit.MainPresenter;
import com.melberel.repost.subredditpost.ImageActivity;
import com.melberel.repost.subredditpost.ImageActivity_MembersInjector;
import com.melberel.repost.subredditpost.ImageItemFragment;
import com.melberel.repost.subredditpost.ImageItemFragment_MembersInjector;
import com.melberel.repost.subredditpost.ImageItemPresenter;
import com.melberel.repost.subredditpost.ImagePresenter;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMainComponent implements MainComponent {
  private Provider<Application> providesApplicationProvider;
  private Provider<SharedPreferences> providesSharedPreferencesProvider;
  private Provider<MainPresenter> providesMainPresenterProvider;
  private MembersInjector<LauncherActivity> launcherActivityMembersInjector;
  private Provider<ImagePresenter> providesImagePresenterProvider;
  private MembersInjector<ImageActivity> imageActivityMembersInjector;
  private Provider<ImageItemPresenter> providesImageItemPresenterProvider;
  private MembersInjector<ImageItemFragment> imageItemFragmentMembersInjector;
  private Provider<AlbumPresenter> providesAlbumPresenterProvider;
  private MembersInjector<AlbumActivity> albumActivityMembersInjector;
  private Provider<AlbumImagePresenter> providesAlbumImagePresenterProvider;
  private MembersInjector<AlbumImageActivity> albumImageActivityMembersInjector;
  private Provider<AlbumImageItemPresenter> providesAlbumImageItemPresenterProvider;
  private MembersInjector<AlbumItemFragment> albumItemFragmentMembersInjector;

  private DaggerMainComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters here: the SharedPreferences factory takes providesApplicationProvider as input,
   * so that provider must be assigned first or the factory would receive null. Each members
   * injector likewise needs its providers assigned before it is created.
   */
  private void initialize(final Builder builder) {  
    // DoubleCheck.provider memoizes the wrapped factory: the first get() calls it, and later calls
    // return that same object.
    this.providesApplicationProvider = DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(builder.appModule));
    this.providesSharedPreferencesProvider = DoubleCheck.provider(MainModule_ProvidesSharedPreferencesFactory.create(builder.mainModule, providesApplicationProvider));
    this.providesMainPresenterProvider = DoubleCheck.provider(MainModule_ProvidesMainPresenterFactory.create(builder.mainModule));
    // LauncherActivity is the only screen here that receives two dependencies, the shared
    // preferences and the main presenter.
    this.launcherActivityMembersInjector = LauncherActivity_MembersInjector.create(providesSharedPreferencesProvider, providesMainPresenterProvider);
    this.providesImagePresenterProvider = DoubleCheck.provider(MainModule_ProvidesImagePresenterFactory.create(builder.mainModule));
    this.imageActivityMembersInjector = ImageActivity_MembersInjector.create(providesImagePresenterProvider);
    // This factory is not wrapped in DoubleCheck, so every injected ImageItemFragment gets a fresh
    // ImageItemPresenter and no two fragments share one.
    this.providesImageItemPresenterProvider = MainModule_ProvidesImageItemPresenterFactory.create(builder.mainModule);
    this.imageItemFragmentMembersInjector = ImageItemFragment_MembersInjector.create(providesImageItemPresenterProvider);
    this.providesAlbumPresenterProvider = DoubleCheck.provider(MainModule_ProvidesAlbumPresenterFactory.create(builder.mainModule));
    this.albumActivityMembersInjector = AlbumActivity_MembersInjector.create(providesAlbumPresenterProvider);
    this.providesAlbumImagePresenterProvider = DoubleCheck.provider(MainModule_ProvidesAlbumImagePresenterFactory.create(builder.mainModule));
    this.albumImageActivityMembersInjector = AlbumImageActivity_MembersInjector.create(providesAlbumImagePresenterProvider);
    // This one is unscoped like the image item presenter, so each AlbumItemFragment injection
    // creates a new AlbumImageItemPresenter.
    this.providesAlbumImageItemPresenterProvider = MainModule_ProvidesAlbumImageItemPresenterFactory.create(builder.mainModule);
    this.albumItemFragmentMembersInjector = AlbumItemFragment_MembersInjector.create(providesAlbumImageItemPresenterProvider);
  }

  @Override
  public void inject(LauncherActivity launcherActivity) {
    launcherActivityMembersInjector.injectMembers(launcherActivity);
  }

  @Override
  public void inject(ImageActivity imageActivity) {
    imageActivityMembersInjector.injectMembers(imageActivity);
  }

  @Override
  public void inject(ImageItemFragment imageItemFragment) {
    imageItemFragmentMembersInjector.injectMembers(imageItemFragment);
  }

  @Override
  public void inject(AlbumActivity albumActivity) {
    albumActivityMembersInjector.injectMembers(albumActivity);
  }

  @Override
  public void inject(AlbumImageActivity albumImageActivity) {
    albumImageActivityMembersInjector.injectMembers(albumImageActivity);
  }

  @Override
  public void inject(AlbumItemFragment albumItemFragment) {
    albumItemFragmentMembersInjector.injectMembers(albumItemFragment);
  }

  /**
   * appModule is mandatory, while mainModule falls back to a new MainModule built with its no-arg
   * constructor.
   */
  public static final class Builder {
    private MainModule mainModule;
  
    private AppModule appModule;
  
    private Builder() {  
    }
  
    public MainComponent build() {  
      // The check sits here rather than in appModule(), so forgetting to call appModule() shows up
      // only at build time, as an IllegalStateException.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (mainModule == null) {
        this.mainModule = new MainModule();
      }
      return new DaggerMainComponent(this);
    }
  
    public Builder mainModule(MainModule mainModule) {  
      // checkNotNull throws NullPointerException on null, so an explicit null can never be
      // mistaken for an unset module and silently replaced by build()'s default.
      this.mainModule = Preconditions.checkNotNull(mainModule);
      return this;
    }
  
    public Builder appModule(AppModule appModule) {  
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
