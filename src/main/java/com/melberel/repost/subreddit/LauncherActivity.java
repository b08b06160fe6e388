/*
 * Runs the main grid screen of posts. It implements MainMvpView, so the injected MainPresenter
 * drives the list, the refresh spinner, the empty text, the title and the drawers through the view
 * methods here, and this class passes user actions back to it. restorePrefs copies settings from
 * two preference stores into static Constants fields, and storePrefs, onStop and refreshGalleries
 * write session state back out. The static flag_updateTheme holds theme work requested by
 * updateTheme until changeTheme runs on resume. The cast session and its message channel, in-app
 * billing, a remote version check, interstitial ads and a review prompt all hang off the lifecycle
 * callbacks and a swipe counter.
 */
package com.melberel.repost.subreddit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.SharedElementCallback;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melberel.repost.R;
import com.melberel.repost.cast.CustomMessageChannel;
import com.melberel.repost.customtabs.CopyBroadcastReceiver;
import com.melberel.repost.customtabs.CustomTabActivityHelper;
import com.melberel.repost.customtabs.ShareBroadcastReceiver;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.navdrawer.NavDrawerFragment;
import com.melberel.repost.sortdrawer.SortDrawerFragment;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.CustomMediaRouteDialogFactory;
import com.melberel.repost.util.MultiDexApplication;
import com.melberel.repost.util.TextUtils;
import com.melberel.repost.util.Utils;
import com.melberel.repost.util.iab.IabHelper;
import com.melberel.repost.views.GridRecyclerView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.koushikdutta.ion.Ion;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.wnafee.vector.compat.ResourcesCompat;

import hugo.weaving.DebugLog;

import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * Acts as the view half of the presenter pair: the presenter is attached in onCreate and detached
 * in onDestroy, and between those calls it reaches the screen only through the MainMvpView methods
 * below.
 */
public class LauncherActivity extends AppCompatActivity implements MainMvpView {

    private static final String TAG = "LauncherActivity";
    /**
     * Static, so a theme change requested from any instance survives until this activity next runs
     * changeTheme. It is set only by updateTheme and cleared by changeTheme, restoreInstance and a
     * fresh onCreate.
     */
    private static boolean flag_updateTheme = false;
    /**
     * Set to this in onCreate and reset to null in onDestroy, so getInstance returns the live
     * activity while one exists.
     */
    private static LauncherActivity instance;
    @BindView(R.id.rightDrawerHolder)
    FrameLayout sortDrawerHolder;
    @BindView(R.id.leftDrawerHolder)
    FrameLayout navDrawerHolder;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView mTitle;
    @BindView(R.id.empty_text)
    TextView emptyText;
    @BindView(R.id.list)
    public GridRecyclerView mRecyclerView;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.content_layout)
    FrameLayout contentLayout;
    @Inject
    MainPresenter presenter;
    @Inject
    SharedPreferences sharedPref;
    @BindColor(R.color.background_light)
    int bgLight;
    @BindColor(R.color.background_dark)
    int bgDark;
    @BindColor(R.color.black_fifty_four)
    int clrBlack54;
    /**
     * Read from the default preferences in changeTheme. It colours the toolbar, the refresh
     * spinner, dialog headers and buttons, and the custom tab toolbar.
     */
    public int themeColor;
    public int themeColorAccent;
    /**
     * Number of swipes between interstitial ads. The version check response may replace it, and a
     * value of 0 turns ads off, because verifySwipeLimits tests AD_INTERVAL != 0.
     */
    private int AD_INTERVAL = 75;
    /**
     * Request code passed with the read storage permission request.
     */
    private static final int REQUEST_READ_ACCESS = 1101;
    /**
     * Loaded from the cached preference in restorePrefs, then replaced by the billing inventory
     * result once setupBilling's asynchronous query succeeds.
     */
    public boolean PREMIUM_USER = false;
    public boolean authorizedUser = false;
    private SharedPreferences prefs;
    private String refreshToken;
    private MoPubInterstitial mopub;
    private IabHelper billingHelper;

    /**
     * Returns the instance that onCreate recorded. When none is recorded, a new object is created
     * with the constructor and stored.
     */
    public static LauncherActivity getInstance() {
        if (LauncherActivity.instance == null) {
            instance = new LauncherActivity();
        }
        return LauncherActivity.instance;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MultiDexApplication app = (MultiDexApplication) getApplication();
        app.getMainComponent().inject(this);
        instance = this;

        restorePrefs();
        if (savedInstanceState != null) {
            restoreInstance(savedInstanceState);
        } else {
            storePrefs();
            // A fresh start reads the current theme anyway, so an update left pending by an
            // earlier instance is dropped before changeTheme, which runs before the views exist.
            flag_updateTheme = false;
        }

        changeTheme();
        setContentView(R.layout.activity_launcher);
        ButterKnife.bind(this);

        presenter.attachView(this);

        // Billing is set up only on a fresh start, so a recreation after rotation keeps the cached
        // premium value instead of querying again.
        if (savedInstanceState == null) {
            setupBilling();
        }

        // CastContext may be unavailable. In that case mSessionManager stays null, and every cast
        // path checks for that.
        CastContext castContext = null;
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.common_google_play_services_update_text, Toast.LENGTH_LONG).show();
        }

        if (castContext != null) {
            mSessionManager = castContext.getSessionManager();
        }

    }

    @Override
    public void setupList() {

        mSwipeRefreshLayout.setColorSchemeColors(getThemeColor());
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.solid_white);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        int columnCount = Constants.gridColumns_landscape;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = Constants.gridColumns_portrait;
        }

        mLayoutManager = new GridLayoutManager(this, columnCount);
        // Items are fixed-size grid cells, so content changes do not force the RecyclerView itself
        // to re-measure.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Adds the paging listener defined near the end of the class. Each setupList call adds
        // another listener.
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void setListItems(RealmResults<PostItem> items) {
        if (mRecyclerView.getLayoutManager() != null && adapter == null) {
            adapter = new MyRecyclerAdapter(this, items);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.scheduleLayoutAnimation();
        }
    }

    @Override
    public void requestListUpdate() {
        // Only notifies an existing adapter. Before setListItems has built one, this does nothing.
        if (mRecyclerView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadingProgress() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoadingProgress() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showEmptyMessage() {
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyMessage() {
        // INVISIBLE rather than GONE keeps the text's layout space, so hiding it does not shift
        // the list.
        emptyText.setVisibility(View.INVISIBLE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void changeBackground() {
        // The window background is dropped, so only contentLayout paints behind the grid.
        getWindow().setBackgroundDrawable(null);

        String thumbBackground = sharedPref.getString("pref_thumb_bg", "Light");
        // Any stored value containing "dark", in any case, picks the dark colour. Every other
        // value, including the default "Light", picks the light one.
        if (thumbBackground.toLowerCase().contains("dark")) {
            contentLayout.setBackgroundColor(bgDark);
        } else {
            contentLayout.setBackgroundColor(bgLight);
        }
    }

    @Override
    public void changeTheme() {
        // Falls back to integer resources when the user has never picked a colour.
        themeColor = sharedPref.getInt("toolbar_colorkey", getResources().getInteger(R.integer.default_base_color));
        themeColorAccent = sharedPref.getInt("accent_colorkey", getResources().getInteger(R.integer.default_accent_color));

        // Set by updateTheme; the bar and background are rebuilt once and the flag cleared.
        if (flag_updateTheme) {
            setupActionBar();
            changeBackground();
            flag_updateTheme = false;
        }
    }

    @Override
    public void updateTitle() {
        // The title is read before the fade starts, so the text set in the end action is the name
        // current at call time. Each fade step lasts Constants.ANIM_DURATION.
        final String title = presenter.getActiveDisplayName();
        mTitle.animate().alpha(0f).setDuration(Constants.ANIM_DURATION).withEndAction(() -> {
            mTitle.setText(title);
            mTitle.setTextSize(18f);
            mTitle.animate().alpha(1f).setDuration(Constants.ANIM_DURATION);
        });
    }

    @DebugLog
    public void requestCustomTabs(Context context) {
        View dialogLayout = getLayoutInflater().inflate(R.layout.themed_dialog, null);
        TextView headerText = dialogLayout.findViewById(R.id.dialog_header);
        TextView subText = dialogLayout.findViewById(R.id.dialog_subtext);
        headerText.setTextColor(themeColor);
        headerText.setText(R.string.custom_tabs_header);
        subText.setText(R.string.custom_tabs_message);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogLayout)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                    Constants.customTabs = true;
                    getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                            .edit().putBoolean("prompt_custom_tabs", true).apply();
                    sharedPref.edit().putBoolean("use_custom_tabs", Constants.customTabs).apply();
                }).setNegativeButton(R.string.notNow, (dialogInterface, i) -> {
                    Constants.customTabs = false;
                    getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                            .edit().putBoolean("prompt_custom_tabs", true).apply();
                    sharedPref.edit().putBoolean("use_custom_tabs", Constants.customTabs).apply();
                    dialogInterface.dismiss();
                }).create();
        dialog.show();
        // Dialog buttons exist only after show(), so their colours are set afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(clrBlack54);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
    }

    @Override
    @DebugLog
    public void setupActionBar() {
        // Re-attaches the toolbar and rebuilds the drawer toggle icon, colour, click handler and
        // title each time. It is called again after theme and sort changes.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(ResourcesCompat.getDrawable(LauncherActivity.this, R.drawable.svg_drawer));
            ab.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setBackground(new ColorDrawable(themeColor));
        toolbar.setNavigationOnClickListener((v) -> toolbarClick());
        updateTitle();

        // Stores bar heights in shared Constants so other screens can lay out around the system
        // bars without measuring again.
        Constants.actionBarHeight = Utils.getInstance().getActionBarHeight(this);
        Constants.statusBarHeight = Utils.getInstance().getStatusBarHeight(this.getResources());
        Constants.navHeight = Utils.getInstance().getNavigationBarHeight(this);
    }

    @OnClick({R.id.toolbar_title, R.id.toolbar_icon})
    @DebugLog
    void toolbarClick() {
        // Posted so the drawer opens on the next pass of the main loop rather than during the
        // click dispatch.
        mDrawerLayout.post(() -> mDrawerLayout.openDrawer(Gravity.START));
    }

    @Override
    @DebugLog
    public void castImage(String url, String title) {
        presenter.castImage(url, title);
    }

    @Override
    @DebugLog
    public void sendMessageToCast(String message) {
        // Only the channel is checked. startCustomMessageChannel creates a channel only while a
        // session exists, and cleanupSession clears the channel before the session. Any exception
        // from sending is discarded.
        try {
            if (mCastChannel != null) {
                mCastSession.sendMessage(mCastChannel.getNamespace(), message);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    @DebugLog
    public boolean hasReadPermission() {
        // True only when READ_EXTERNAL_STORAGE is already granted. The check shows no UI.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    @DebugLog
    public void requestReadPermission() {
        // Uses REQUEST_READ_ACCESS as the request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_ACCESS);
    }


    @Override
    @DebugLog
    public void setupSortDrawer() {
        // Replaces the fragment on each call, so the sort drawer is rebuilt with current state. It
        // is called after every drawer close and every sort change. The holder width is two thirds
        // of getDrawerWidth: 900 becomes 600 with integer division. Failures, such as a commit
        // after state is saved, are only printed.
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SortDrawerFragment rightDrawer = new SortDrawerFragment();
            ft.setCustomAnimations(0, 0);
            ft.replace(R.id.rightDrawerHolder, rightDrawer, "Nav");
            ft.commit();
            ViewGroup.LayoutParams params = sortDrawerHolder.getLayoutParams();
            params.width = getDrawerWidth() * 2 / 3;
            sortDrawerHolder.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    public void updateSortFilter() {
        mDrawerLayout.closeDrawer(Gravity.END);

        mRecyclerView.postDelayed(() -> {
            Constants.baseURL = Constants.baseURL_old;
            refreshGalleries();
            setupActionBar();
            setupSortDrawer();
        }, 250);
    }

    @Override
    @DebugLog
    public void setupNavDrawer() {
        // Like setupSortDrawer, but the holder takes the full getDrawerWidth value. Each call also
        // adds drawerListener to the layout.
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            NavDrawerFragment leftDrawer = new NavDrawerFragment();
            ft.setCustomAnimations(0, 0);
            ft.replace(R.id.leftDrawerHolder, leftDrawer, "Nav");
            ft.commit();
            ViewGroup.LayoutParams params = navDrawerHolder.getLayoutParams();
            params.width = getDrawerWidth();
            navDrawerHolder.setLayoutParams(params);

            mDrawerLayout.addDrawerListener(drawerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    public int getDrawerWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        int width = size.x - Utils.getInstance().getActionBarHeight(this);
        float maxWidth = getResources().getDimension(R.dimen.nav_drawer_max_width);
        if (width >= maxWidth) {
            width = (int) maxWidth;
        }
        return width;
    }

    /**
     * Only the close event is handled. It fires for either drawer and applies settings changed
     * while a drawer was open.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // The background is applied but the flag stays set, so changeTheme in the next
            // onResume still rebuilds the bar and then clears it.
            if (flag_updateTheme) {
                changeBackground();
            }

            if (Constants.flag_update_nav_adapter) {
                setupNavDrawer();
            }

            // The sort drawer is rebuilt after every close, whichever drawer closed.
            setupSortDrawer();
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    @Override
    @DebugLog
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setupSharedElementCallback() {
        // Shared element transitions need API 21, so older devices install no callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // While returning from a detail screen, if the user paged from startPosition to a
        // different galleryPosition, the transition is remapped to the thumbnail tagged with that
        // post's id. The return animation then lands on the post last viewed. If that thumbnail is
        // not attached, for example scrolled off screen, the default mapping is kept.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // LOG has an empty body, so these calls produce no output. Only Log.i in
                // logSharedElementsInfo writes anything.
                LOG("onMapSharedElements(List<String>, Map<String, View>)", mIsReentering);
                if (mIsReentering) {
                    int positionStart = Constants.startPosition;
                    int galleryPosition = Constants.galleryPosition;
                    if (galleryPosition != positionStart) {
                        String newTransitionName = presenter.getPostId(galleryPosition);
                        // Thumbnails are found by a view tag equal to the post id the presenter
                        // returns for that position.
                        View newSharedElement = mRecyclerView.findViewWithTag(newTransitionName);
                        if (newSharedElement != null) {
                            // Names and views are cleared and replaced together so the transition
                            // framework sees one matching pair.
                            names.clear();
                            names.add(newTransitionName);
                            sharedElements.clear();
                            sharedElements.put(newTransitionName, newSharedElement);
                        }
                    }
                }
                LOG("=== names: " + names.toString(), mIsReentering);
                LOG("=== sharedElements: " + Utils.getInstance().setToString(sharedElements.keySet()), mIsReentering);
            }

            @Override
            public void onSharedElementStart(List<String> sharedElementNames,
                                             List<View> sharedElements,
                                             List<View> sharedElementSnapshots) {
                LOG("onSharedElementStart(List<String>, List<View>, List<View>)", mIsReentering);
                logSharedElementsInfo(sharedElementNames, sharedElements);
            }

            @Override
            public void onSharedElementEnd(List<String> sharedElementNames,
                                           List<View> sharedElements,
                                           List<View> sharedElementSnapshots) {
                LOG("onSharedElementEnd(List<String>, List<View>, List<View>)", mIsReentering);
                logSharedElementsInfo(sharedElementNames, sharedElements);
            }

            private void logSharedElementsInfo(List<String> sharedElementNames, List<View> sharedElements) {
                LOG("=== names: " + sharedElementNames.toString(), mIsReentering);
                // Logs each shared view's transition name and window position at the start and end
                // of the transition.
                for (View sharedElement : sharedElements) {
                    int[] location = new int[2];
                    sharedElement.getLocationInWindow(location);
                    Log.i(TAG, "=== " + sharedElement.getTransitionName() +
                            ": (" + location[0] + ", " + location[1] + ")");
                }
            }
        });
    }

    @DebugLog
    public void refreshGalleries() {
        if (!Constants.viewOnly) {
            Constants.baseURL_old = TextUtils.getInstance().formatUrl(presenter.getDisplayNames());
            Constants.baseURL = Constants.baseURL_old;
        }

        // Errors while cancelling are printed and the refresh goes on.
        try {
            Ion.getDefault(getApplicationContext()).cancelAll(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRecyclerView.scrollToPosition(0);

        // The filters toast is shown once per change because the flag is cleared straight after.
        if (Constants.flag_filter_changed) {
            Toast.makeText(getApplication(), R.string.refreshing_filters, Toast.LENGTH_LONG).show();
            Constants.flag_filter_changed = false;
        }

        // Sleeps one animation length off the main thread, then closes the drawers and saves the
        // new URL. The rest of this method runs without waiting for it.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(Constants.ANIM_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onDestroy may have cleared the drawer layout during the wait.
                if (mDrawerLayout != null) mDrawerLayout.closeDrawers();

                // Written to pref_baseURL in the PREFERENCE file, the same key restorePrefs reads
                // on the next start.
                SharedPreferences.Editor ed = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                ed.putString("pref_baseURL", Constants.baseURL_old);
                ed.apply();
            }
        }.execute();

        updateTitle();
        adapter = null;
        // Column counts changed in Settings take effect with the refresh they trigger.
        mLayoutManager.setSpanCount(Constants.isPortrait ? Constants.gridColumns_portrait : Constants.gridColumns_landscape);
        presenter.getPosts(true, false);
    }

    private boolean isDrawerOpen() {
        // START is the navigation drawer and END is the sort drawer.
        return mDrawerLayout.isDrawerOpen(Gravity.START) || mDrawerLayout.isDrawerOpen(Gravity.END);
    }

    /**
     * Null until setListItems creates it. refreshGalleries resets it to null.
     */
    private MyRecyclerAdapter adapter;
    /**
     * Created in setupList. refreshGalleries and the scroll listener use it, so setupList must run
     * before either.
     */
    private GridLayoutManager mLayoutManager;

    @DebugLog
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.main, menu);
        // Wires the cast button into the menu item and swaps in a custom route dialog factory.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
                R.id.media_route_menu_item);
        ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item)))
                .setDialogFactory(CustomMediaRouteDialogFactory.getDefault());

        return true;
    }

    @DebugLog
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unhandled ids, reports the event as consumed by returning true.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.sort:
                mDrawerLayout.openDrawer(Gravity.END);
                return true;
            case R.id.open_in_browser:
                // Opens the current feed URL outside the app, or first asks once whether to use
                // custom tabs.
                overflowBrowser();
                return true;
        }
        return true;
    }

    /**
     * Keeps startPostponedEnterTransition to one call per reentry. The pre-draw listener and the
     * 500 ms fallback can both reach startTransition.
     */
    private boolean startedPostponedTransition;

    @DebugLog
    public String getCurrentImage() {
        if (presenter != null) {
            return presenter.getCurrentImage();
        } else {
            return "";
        }
    }

    @DebugLog
    public String getCurrentTitle() {
        // Same fallback as getCurrentImage.
        if (presenter != null) {
            return presenter.getCurrentTitle();
        } else {
            return "";
        }
    }

    @DebugLog
    public void setAuthorizedUser(boolean authorizedUser) {
        this.authorizedUser = authorizedUser;

        if (!authorizedUser) {
            Constants.userName = "null";
        }
    }

    @DebugLog
    public boolean isAuthorizedUser() {
        return authorizedUser;
    }

    @DebugLog
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @DebugLog
    public String getRefreshToken() {
        return this.refreshToken;
    }

    @DebugLog
    public int getThemeColor() {
        return this.themeColor;
    }

    @DebugLog
    public void updateTheme() {
        flag_updateTheme = true;
    }

    @DebugLog
    private void restorePrefs() {
        Constants.flag_addURL = false;

        int orientation = this.getResources().getConfiguration().orientation;
        Constants.isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // On the first run the feed starts at the first entry of Constants.newRedditURLs.
        // baseURL_old is kept equal so later restores have a value.
        Constants.baseURL = prefs.getString("pref_baseURL", Constants.newRedditURLs[0]);
        Constants.baseURL_old = Constants.baseURL;
        Constants.userName = prefs.getString("user", "null");
        authorizedUser = prefs.getBoolean("auth_user", false);
        refreshToken = prefs.getString("last_token", "");
        Constants.defaultSort = Integer.parseInt(sharedPref.getString("pref_defaultSort", "0"));
        if (Constants.defaultSort != 0) {
            Constants.sortPosition = Constants.defaultSort;
        }
        // Cached billing result from the last successful inventory query, which setupBilling
        // writes.
        PREMIUM_USER = prefs.getBoolean("turtle_power", false);
        Constants.NOOB = prefs.getBoolean("noob", true);
        Constants.customTabs = sharedPref.getBoolean("use_custom_tabs", true);
        Constants.TEST_ADS = prefs.getBoolean("force_ads", false);
        Constants.drag_dismiss = sharedPref.getBoolean("pref_drag_dismiss", true);
        Constants.DISABLE_CAPTIONS = sharedPref.getBoolean("pref_captions", false);
        Constants.PAUSE_CASTING = sharedPref.getBoolean("pref_pause_casting", false);
        Constants.autoFullscreen = sharedPref.getBoolean("pref_auto_fullscreen", true);
        // Reset on every creation, not restored: the save notification is off and paging restarts
        // at page 1.
        Constants.saveNotification = false;
        Constants.slideshowTimer = sharedPref.getInt("ssTimerKey", 5);
        Constants.gridColumns_portrait = sharedPref.getInt("num_columns_p", 2);
        Constants.gridColumns_landscape = sharedPref.getInt("num_columns_l",  3);
        Constants.saveDirectory = sharedPref.getString("SaveDirKey", Environment.getExternalStorageDirectory().toString());
        Constants.customSwipe = sharedPref.getBoolean("pref_swipeAnim", false);
        Constants.SAVE_TO_SUBFOLDER = sharedPref.getBoolean("save_to_subfolder", true);
        Constants.filter_nsfw = sharedPref.getBoolean("pref_filter_nsfw", true);
        Constants.filter_all_gifs = sharedPref.getBoolean("pref_filter_gifs", false);
        Constants.filter_giant_gfycat = sharedPref.getBoolean("pref_filter_giant_gfycat", true);
        Constants.show_thumb_text = sharedPref.getBoolean("pref_thumb_text", true);
        Constants.theme_text_bg = sharedPref.getString("pref_text_bg", Constants.theme_text_bg);
        Constants.mSwipeCount = prefs.getInt("swipeKey", 0);
        Constants.askedForReview = prefs.getBoolean("reviewed", false);
        Constants.galleryPosition = prefs.getInt("gallPos", 0);
        Constants.navGroupPosition = prefs.getInt("groupPos", 0);
        Constants.navChildPosition = prefs.getInt("childPos", 0);
        Constants.currentPage = 1;

        // A failed package lookup stores the literal string "null".
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            // "null" when the package lookup fails.
            Constants.versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Constants.versionName = "null";
        }
    }

    @DebugLog
    private void storePrefs() {
        SharedPreferences.Editor ed = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
        ed.putString("pref_baseURL", Constants.baseURL);
        ed.putString("user", Constants.userName);
        ed.putBoolean("auth_user", authorizedUser);
        ed.putString("last_token", refreshToken);
        ed.putInt("swipeKey", Constants.mSwipeCount);
        ed.putInt("gallPos", Constants.galleryPosition);
        ed.putInt("groupPos", Constants.navGroupPosition);
        ed.putInt("childPos", Constants.navChildPosition);
        ed.apply();
    }

    @DebugLog
    private void overflowBrowser() {
        SharedPreferences prefs = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        boolean customTabsPromptAnswered = prefs.getBoolean("prompt_custom_tabs", false);

        if (!customTabsPromptAnswered) {
            requestCustomTabs(this);
        } else {
            String URL = Constants.baseURL;

            if (URL.contains("/.json?limit=18")) {
                URL = URL.replace("/.json?limit=18", "");
            }

            if (URL.contains("&")) {
                URL = URL.substring(0, URL.lastIndexOf("/"));
            }

            // The custom tab loads the mobile host. Both the bare and www forms are rewritten to
            // m. before the tab is built.
            if (Constants.customTabs) {
                if (URL.contains("//reddit.com")) {
                    URL = URL.replace("//reddit.com", "//m.reddit.com");
                }
                if (URL.contains("//www.reddit.com")) {
                    URL = URL.replace("//www.reddit.com", "//m.reddit.com");
                }
                String menuItemTitle = getString(R.string.menu_item_browser_title);
                PendingIntent browserPendingIntent = createPendingBrowserIntent(URL);

                //Share Intent
                final String sharetitle = getString(R.string.menu_item_share_sub_link);
                PendingIntent sharePendingIntent = createPendingShareIntent();

                //Copy Intent
                final String copytitle = getString(R.string.menu_item_copy_sub_link);
                PendingIntent copyPendingIntent = createPendingCopyIntent();

                // Three overflow menu entries are added: open in browser, share and copy. Each is
                // a PendingIntent created below.
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setToolbarColor(themeColor)
                        .enableUrlBarHiding()
                        .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back))
                        .setShowTitle(true)
                        .addMenuItem(menuItemTitle, browserPendingIntent)
                        .addMenuItem(sharetitle, sharePendingIntent)
                        .addMenuItem(copytitle, copyPendingIntent)
                        .build();

                CustomTabActivityHelper.openCustomTab(this, customTabsIntent, Uri.parse(URL));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with CLEAR_TASK opens the page in a browser. When no activity can
                // handle it, a toast replaces the crash.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse(URL));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.no_browser, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    @DebugLog
    private PendingIntent createPendingBrowserIntent(String url) {
        if (url.contains("//m.reddit.com")) {
            url = url.replace("//m.reddit.com", "//www.reddit.com");
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));

        // Request code 0 and no flags. Intents that differ only in data still map to separate
        // PendingIntents, because the data is part of intent matching.
        return PendingIntent.getActivity(this, 0, browserIntent, 0);
    }

    private PendingIntent createPendingShareIntent() {
        // An explicit broadcast to ShareBroadcastReceiver. No extras are put on the intent here.
        Intent actionIntent = new Intent(getApplicationContext(), ShareBroadcastReceiver.class);

        return PendingIntent.getBroadcast(getApplicationContext(), 0, actionIntent, 0);
    }

    private PendingIntent createPendingCopyIntent() {
        // Same form as the share intent, aimed at CopyBroadcastReceiver.
        Intent actionIntent = new Intent(getApplicationContext(), CopyBroadcastReceiver.class);
        return PendingIntent.getBroadcast(getApplicationContext(), 0, actionIntent, 0);
    }

    @DebugLog
    private void setupBilling() {
        String keyA = getResources().getString(R.string.billing_id_one);
        String keyB = getResources().getString(R.string.billing_id_three);
        String keyC = getResources().getString(R.string.billing_id_eight);
        String keyD = getResources().getString(R.string.billing_id_four);

        String base64EncodedPublicKey = keyA + keyB + keyC + keyD;

        try {
            billingHelper = new IabHelper(this, base64EncodedPublicKey);

            billingHelper.startSetup(result -> {
                if (result == null) {
                    Log.d(Constants.APP_NAME, "In-app Billing Setup Failed without result.");
                    return;
                }

                if (!result.isSuccess()) {
                    Log.d(Constants.APP_NAME, "In-app Billing Setup Failed: " + result);
                } else {
                    Log.d(Constants.APP_NAME, "In-app Billing Setup Successful");
                    billingHelper.queryInventoryAsync((result1, inv) -> {
                        try {
                            if (!result1.isSuccess()) {
                                Log.d(Constants.APP_NAME, "Query Inventory Failed: " + result1);
                            } else {
                                Log.d(Constants.APP_NAME, "Query Inventory Successful");
                                // Owning either product id is enough for premium.
                                PREMIUM_USER = inv.hasPurchase("repost.premium") || inv.hasPurchase("repost.subscription");
                                Log.d(Constants.APP_NAME, "Premium User: " + PREMIUM_USER);
                                SharedPreferences.Editor ed = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
                                ed.putBoolean("turtle_power", PREMIUM_USER);
                                ed.apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(Constants.APP_NAME, "Query Inventory Failed without result");
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    @Override
    public void verifyLicense() {
        try {
            Ion.with(this)
                    .load("https://license-host.example/license.php?v=1")
                    .asJsonObject()
                    .setCallback((e, result) -> {
                        if (result != null) {
                            int versionCode;

                            try {
                                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                                versionCode = info.versionCode;
                            } catch (PackageManager.NameNotFoundException nnfe) {
                                nnfe.printStackTrace();
                                return;
                            }
                            final int current = versionCode;
                            final int latest_version;
                            final int expired_version;
                            final String update_url;
                            final String notification_message;

                            try {
                                latest_version = result.get("version").getAsInt();
                                expired_version = result.get("expired_version").getAsInt();
                                update_url = result.get("link").getAsString();
                                notification_message = result.get("alert").getAsString();
                                Constants.blockImgur = result.get("imgur_block").getAsBoolean();
                                AD_INTERVAL = result.get("interval").getAsInt();

                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                                return;
                            }

                            // Not cancelable, and its only button finishes the activity, so an
                            // expired build cannot stay open.
                            if (expired_version > current) {
                                AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                                        .setCancelable(false)
                                        .setMessage(notification_message)
                                        .setNegativeButton(R.string.exit, (dialogInterface, i) -> finish())
                                        .create();
                                mAlertDialog.show();
                                mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor);
                            } else if (latest_version > current) {
                                AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                                        .setCancelable(false)
                                        .setMessage(R.string.alert_updateMessage)
                                        .setNegativeButton(R.string.noThanks, (dialogInterface, i) -> dialogInterface.dismiss())
                                        .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                                            // A link containing .apk is downloaded into the public
                                            // Downloads folder and installed when the download
                                            // completes. Any other link is treated as a store
                                            // listing: the package id is everything from "com."
                                            // onward, so ".../details?id=com.a.b" gives "com.a.b".
                                            // The market scheme is tried first, then the web store
                                            // page.
                                            if (update_url.toLowerCase(Locale.US).contains(".apk")) {
                                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(update_url));
                                                request.setDescription(LauncherActivity.this.getResources().getString(R.string.alert_download));
                                                request.allowScanningByMediaScanner();
                                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                                String url = update_url;
                                                String DirectoryName = Environment.DIRECTORY_DOWNLOADS;
                                                // The file name is the text after the last slash.
                                                // For ".../files/app-2.apk" it is "app-2.apk".
                                                String fileName = url.substring(url.lastIndexOf('/') + 1);
                                                request.setTitle(fileName);
                                                request.setDestinationInExternalPublicDir(DirectoryName, fileName);

                                                DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                                final long downloadId = manager.enqueue(request);

                                                final String filename_final = fileName;
                                                // Builds the same path that
                                                // setDestinationInExternalPublicDir writes to, so
                                                // install gets the file the download produced.
                                                final String fileLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;

                                                // Installs the downloaded package once the download finishes
                                                BroadcastReceiver onComplete = new BroadcastReceiver() {
                                                    @Override
                                                    public void onReceive(Context arg0, Intent arg1) {
                                                        String action = arg1.getAction();
                                                        // DOWNLOAD_COMPLETE is broadcast for every download,
                                                        // so the id check ensures only this enqueue triggers
                                                        // install.
                                                        if (action.equals("android.intent.action.DOWNLOAD_COMPLETE")
                                                                && arg1.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId) {
                                                            install(fileLocation + "/" + filename_final);
                                                        }

                                                    }
                                                };

                                                registerReceiver(onComplete, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                                            } else {
                                                // indexOf returns the first "com.", so any earlier
                                                // "com." in the link, such as in a host name, would
                                                // be taken as the package start.
                                                String id = update_url.substring(update_url.indexOf("com."));

                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                }
                                            }
                                        }).create();

                                mAlertDialog.show();
                                mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor);
                                mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColorAccent);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    final void install(String path) {
        if (!isSignedAsThisApp(path)) {
            Log.e(TAG, "Downloaded package does not match this application: " + path);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");

        startActivity(intent);
    }

    private boolean isSignedAsThisApp(String path) {
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo reads the downloaded file. A null result, empty signatures or a
        // different package name all return false before this app's own signatures are read.
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element in order, so the sets
            // must match in both count and order.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @DebugLog
    private void setupAds() {
        try {
            String interstitialId = getResources().getString(R.string.mopub_interstitial_id);
            mopub = new MoPubInterstitial(this, interstitialId);

            mopub.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    interstitial.show();
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Log.e(TAG, "Ad Failed: " + errorCode.toString());
                    Log.e(TAG, "Ad Failed: " + interstitial.toString());
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    Log.e(TAG, "Ad Shown: " + interstitial.toString());
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    Log.e(TAG, "Ad Dismissed: " + interstitial.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    private void loadInterstitial() {
        if (mopub == null) {
            setupAds();
        }

        try {
            mopub.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    public void verifySwipeLimits() {
        if (Constants.NOOB && !Constants.askedForReview && Constants.mSwipeCount >= 800) {
            // The reviewed flag is saved before the dialog opens, so the prompt is never repeated
            // even if the user dismisses it.
            prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            prefs.edit().putBoolean("reviewed", true).apply();
            Constants.askedForReview = true;

            View dialogLayout = getLayoutInflater().inflate(R.layout.themed_dialog, null);
            TextView headerText = dialogLayout.findViewById(R.id.dialog_header);
            TextView subText = dialogLayout.findViewById(R.id.dialog_subtext);
            headerText.setTextColor(themeColor);
            headerText.setText(R.string.rating_header);
            subText.setText(R.string.review_message);

            AlertDialog reviewDialog = new AlertDialog.Builder(this)
                    .setView(dialogLayout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                        // The store listing always points at this literal package id, not at
                        // getPackageName().
                        String currentPackage = "com.melberel.repost";

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + currentPackage)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } catch (ActivityNotFoundException e) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + currentPackage)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Toast.makeText(this, R.string.no_browser, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.notNow, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    })
                    .create();
            reviewDialog.show();
            reviewDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(clrBlack54);
            reviewDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(clrBlack54);
            reviewDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
        }

        // Ads are held back while NOOB is true, so none are loaded before the 1000-swipe mark.
        if (Constants.NOOB && Constants.mSwipeCount >= 1000) {
            prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            prefs.edit().putBoolean("noob", false).apply();
            Constants.NOOB = false;
        }

        if (!Constants.NOOB && Constants.mSwipeCount >= AD_INTERVAL && AD_INTERVAL != 0 && !PREMIUM_USER) {
            loadInterstitial();
            // Reset only after a load request, so swipes keep counting while the user is premium
            // or ads are off.
            Constants.mSwipeCount = 0;
        }
    }

    /**
     * A single listener object, so the add in onResume and the removes in onPause and onDestroy
     * all refer to the same instance.
     */
    final private SessionManagerListener<CastSession> mSessionManagerListener = new SessionManagerListenerImpl();

    /**
     * Tracks the current cast session. Only the start, end and resume events change state here.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // Stores the session, refreshes the menu so the cast button updates, opens the message
            // channel, then casts Constants.PAUSED_URL with a placeholder title.
            mCastSession = session;
            invalidateOptionsMenu();
            startCustomMessageChannel();
            castImage(Constants.PAUSED_URL, "Ready to Cast");

        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Only an end of the session this activity holds clears the channel and the session
            // reference. The menu refreshes either way.
            if (session == mCastSession) {
                cleanupSession();
            }
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            // A resumed session is stored, but no channel is opened here. onResume does that
            // through startCustomMessageChannel.
            mCastSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawers();
        } else {
            if (sharedPref.getBoolean("pref_confirm_exit", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_confirmExit).setCancelable(true).setPositiveButton(R.string.exit, (dialogInterface, i) -> LauncherActivity.this.finish()).setNegativeButton(R.string.noThanks, (dialogInterface, i) -> {
                });

                AlertDialog alertExit = builder.create();
                alertExit.show();
                alertExit.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor);
                alertExit.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColorAccent);
            } else {
                finish();
            }
            // Pre-Lollipop devices get a custom slide animation in place of the system transition.
            if (!Utils.getInstance().hasLollipop()) {
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("base_url", Constants.baseURL);
        outState.putInt("nav_group_pos", Constants.navGroupPosition);
        outState.putInt("nav_child_pos", Constants.navChildPosition);
        outState.putBoolean("activity_reentering", mIsReentering);
        outState.putBoolean("view_only", Constants.viewOnly);
    }

    /**
     * True while returning from a detail screen. invalidateRecyclerView sets it, the saved bundle
     * carries it across recreation, and the exit shared element callback reads it.
     */
    boolean mIsReentering;

    private void restoreInstance(Bundle bundle) {
        // Runs after restorePrefs, so these bundle values override the ones just loaded from
        // preferences. The theme flag is cleared because a recreated instance reads the current
        // theme anyway.
        Constants.baseURL = bundle.getString("base_url");
        Constants.navGroupPosition = bundle.getInt("nav_group_pos");
        Constants.navChildPosition = bundle.getInt("nav_child_pos");
        mIsReentering = bundle.getBoolean("activity_reentering");
        Constants.viewOnly = bundle.getBoolean("view_only");
        flag_updateTheme = false;
    }

    @DebugLog
    @Override
    public void onDestroy() {
        instance = null;
        // The shared session manager outlives this activity, so its listener is removed here; the
        // next instance adds its own in onResume.
        if (mSessionManager != null) {
            mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
        cleanupSession();
        presenter.detachView();

        mDrawerLayout.removeDrawerListener(drawerListener);
        mDrawerLayout = null;

        if (mopub != null) {
            mopub.destroy();
        }

        super.onDestroy();

        if (billingHelper != null) {
            billingHelper.dispose();
        }

        billingHelper = null;
    }

    @DebugLog
    @Override
    public void onStop() {
        // Pending Ion requests are cancelled and session state is saved each time the screen
        // leaves view.
        super.onStop();
        Ion.getDefault(getApplicationContext()).cancelAll(getApplicationContext());

        storePrefs();
    }

    @DebugLog
    @Override
    public void onPause() {
        if (this.isFinishing()) {
            if (mSessionManager != null) {
                mSessionManager.removeSessionManagerListener(mSessionManagerListener,
                        CastSession.class);
            }
            mCastSession = null;

            try {
                if (mSessionManager != null) {
                    mSessionManager.endCurrentSession(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    private SessionManager mSessionManager;
    private CastSession mCastSession;
    private CustomMessageChannel mCastChannel;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // A pull-to-refresh calls the same getPosts(true, false) that refreshGalleries uses.
        @Override
        public void onRefresh() {
            presenter.getPosts(true, false);
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // This runs on every scroll callback near the end of the list, so getPosts(false,
            // false) may be called several times in a row. Errors, such as a missing layout
            // manager, are only printed.
            try {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // Loads the next page when the last visible item is within one of the end, e.g.
                // first 15 plus 4 visible equals 19, which is at least 20 minus 1, so it loads.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    presenter.getPosts(false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @DebugLog
    @Override
    public void onResume() {
        try {
            if (mSessionManager != null) {
                mCastSession = mSessionManager.getCurrentCastSession();
                mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startCustomMessageChannel();
        super.onResume();

        // Cleared on every resume so paging can start again after returning from another screen.
        Constants.nextPageLoading = false;

        if (Constants.flag_update_nav_adapter) {
            setupNavDrawer();
        }

        if (Constants.flag_filter_changed) {
            refreshGalleries();
        }

        // Runs the same reentry handling as onActivityReenter when Constants.reentering_PreK is
        // set.
        if (Constants.reentering_PreK) {
            invalidateRecyclerView();
        }

        if (flag_updateTheme) {
            changeTheme();
        }
    }

    @DebugLog
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        LOG("onActivityReenter(int, Intent)", true);

        invalidateRecyclerView();
    }

    @DebugLog
    private void invalidateRecyclerView() {
        Constants.reentering_PreK = false;
        mIsReentering = true;
        startedPostponedTransition = false;
        if (mRecyclerView != null) {
            if (Utils.getInstance().hasLollipop()) {
                postponeEnterTransition();
            }

            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed on first use so the layout and transition run once, not on
                            // every frame.
                            mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                            mRecyclerView.requestLayout();
                            startTransition();
                            return true;
                        }
                    });
                }
            }, 100);
        }

        mRecyclerView.postDelayed(() -> {
            if (!startedPostponedTransition) {
                mRecyclerView.requestLayout();
                startTransition();
            }
        }, 500);

        // The delay keeps any review dialog or ad from opening during the return animation.
        mRecyclerView.postDelayed(() -> LauncherActivity.this.verifySwipeLimits(), 1000);
    }

    @DebugLog
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startTransition() {
        if (!startedPostponedTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startedPostponedTransition = true;
            startPostponedEnterTransition();
        }
    }

    @DebugLog
    private void startCustomMessageChannel() {
        if (mCastSession != null && mCastChannel == null) {
            mCastChannel = new CustomMessageChannel(getString(R.string.cast_namespace));
            try {
                mCastSession.setMessageReceivedCallbacks(mCastChannel.getNamespace(), mCastChannel);
                Log.d(TAG, "Message channel started");

            } catch (IOException e) {
                Log.d(TAG, "Error starting message channel", e);

                mCastChannel = null;
            }
        }
    }

    @DebugLog
    private void closeCustomMessageChannel() {
        if (mCastSession != null && mCastChannel != null) {
            try {
                mCastSession.removeMessageReceivedCallbacks(mCastChannel.getNamespace());
                Log.d(TAG, "Message channel closed");
            } catch (IOException e) {
                Log.d(TAG, "Error closing message channel", e);
            } finally {
                mCastChannel = null;
            }
        }
    }

    @DebugLog
    private void cleanupSession() {
        closeCustomMessageChannel();
        mCastSession = null;
    }

    /**
     * Has an empty body, so every LOG call does nothing whatever its arguments.
     */
    private static void LOG(String s, boolean isReenter) {

    }
}
