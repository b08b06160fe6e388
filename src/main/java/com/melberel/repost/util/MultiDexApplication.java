/*
 * Prepares shared services before any screen runs. It builds the Dagger MainComponent, configures
 * Realm with schema version 4 and a migration, seeds the subreddit table on first run, and tunes
 * Ion's caches. onCreate runs these steps in a fixed order, and screens reach the component
 * through get(context).getMainComponent(). attachBaseContext installs MultiDex before onCreate
 * runs.
 */
package com.melberel.repost.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.melberel.repost.data.SubredditItem;
import com.koushikdutta.ion.Ion;

import hugo.weaving.DebugLog;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Locale;

public class MultiDexApplication extends Application {
    private Realm realm;
    private AppComponent appComponent;
    private MainComponent mainComponent;

    /**
     * Casts the application context, so any Context of this app works as the argument. It throws
     * ClassCastException if the app runs under a different Application class.
     */
    public static MultiDexApplication get(Context context) {
        return (MultiDexApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The component is built first so it exists before any activity asks for it. Realm setup
        // comes before the image loader and sets the default configuration that createSubredditDb
        // relies on.
        initMainComponent();
        initRealmConfiguration();
        initImageLoader();
    }

    private void initMainComponent() {
        mainComponent = DaggerMainComponent.builder()
                .appModule(new AppModule(this))
                .mainModule(new MainModule()).build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public MainComponent getMainComponent() {
        return mainComponent;
    }

    /**
     * Turns on Ion's response caching, caps its file cache size and sets the heap ratio of its
     * bitmap cache.
     */
    private void initImageLoader() {
        Ion.getDefault(this).configure().getResponseCache().setCaching(true);
        Ion.getDefault(this).configure().getResponseCache().getFileCache().setMaxSize(67108864L);
        Ion.getDefault(this).getBitmapCache().setHeapRatio(0.42857142857142855d);
    }

    private void initRealmConfiguration() {
        // Realm.init must run before building the configuration and before getDefaultInstance.
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(4L)
                .migration(new CustomMigration())
                .build();
        Realm.setDefaultConfiguration(config);
        createSubredditDb();
    }

    @DebugLog
    private void createSubredditDb() {
        realm = Realm.getDefaultInstance();
        // The sorted result is only tested for emptiness, so seeding happens only on first run or
        // after the table has been emptied.
        RealmResults<SubredditItem> list = realm.where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING);
        if (list.isEmpty()) {
            SharedPreferences preferences = getSharedPreferences("SAVED_URLS", Context.MODE_PRIVATE);
            String oldUrls[];
            // Legacy storage: url_array_size counts the entries saved as CustomURLsArray_0,
            // CustomURLsArray_1 and so on. A missing size reads as 0 and falls back to the default
            // list.
            int size = preferences.getInt("url_array_size", 0);
            Log.i(Constants.APP_NAME, "SubredditList start size: " + size);
            if (size == 0) {
                oldUrls = new String[Constants.newRedditURLs.length];
                oldUrls = Constants.newRedditURLs;
            } else {
                oldUrls = new String[size];
                for (int i = 0; i < size; i++) {
                    // Example: with size 2 this reads CustomURLsArray_0 and CustomURLsArray_1, and
                    // a missing key yields Constants.baseURL instead of null.
                    oldUrls[i] = preferences.getString("CustomURLsArray_" + i, Constants.baseURL);
                }
            }
            // All inserts share one transaction. Each item gets index i as its first constructor
            // argument and a display name parsed from its URL, which keeps the saved order.
            realm.beginTransaction();
            for (int i = 0; i < oldUrls.length; i++) {
                Log.i(Constants.APP_NAME, "oldUrls: " + oldUrls[i]);
                realm.copyToRealm(new SubredditItem(i, TextUtils.getInstance().parseDisplayName(oldUrls[i]), null, false));
            }
            realm.commitTransaction();
            Log.i(Constants.APP_NAME, "SubredditList db created");
        }
        // The close sits outside the if, so the instance is also closed when nothing is seeded.
        realm.close();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // once the app's own code starts.
        MultiDex.install(this);
    }

    private class CustomMigration implements RealmMigration {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            realm.getSchema();

            // Versions up to 3 are treated as already current, so they pass without a schema
            // change.
            if (oldVersion <= 3) oldVersion = 4;
            // Example: if schemaVersion is raised to 5 with no new step here, a stored v4 file
            // reaches this check with 4 < 5, and opening fails with "Migration missing from v4 to
            // v5".
            if (oldVersion < newVersion) {
                throw new IllegalStateException(String.format(Locale.ENGLISH,
                        "Migration missing from v%d to v%d", oldVersion, newVersion));
            }
        }
    }
}
