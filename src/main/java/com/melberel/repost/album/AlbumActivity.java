/*
 * Shows the images of one album in a grid and coordinates the shared-element transition back from
 * a full image view. onCreate injects and attaches the presenter, builds an empty grid, and asks
 * the presenter to load items, fetching anew only on a fresh start. The presenter then calls back
 * through the AlbumMvpView methods to toggle the progress bar, fill the grid or report failure. On
 * reentry, through onActivityReenter or through onResume when Constants.reentering_PreK is set,
 * the enter transition is postponed and restarted once the grid has laid out. A static instance
 * field exposes the live activity to other code between onCreate and onDestroy.
 */
package com.melberel.repost.album;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.melberel.repost.R;
import com.melberel.repost.data.AlbumItem;
import com.melberel.repost.transitions.FabDialogMorphSetup;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.LeakFreeSupportSharedElementCallback;
import com.melberel.repost.util.MultiDexApplication;
import com.melberel.repost.util.Utils;
import com.melberel.repost.views.GridRecyclerView;

import io.realm.RealmResults;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AlbumActivity extends AppCompatActivity implements AlbumMvpView {

    private static final String TAG = "SubGrid";

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no album screen is alive.
     */
    private static AlbumActivity instance;

    public static AlbumActivity getInstance() {
        return instance;
    }

    @Inject
    AlbumPresenter presenter;

    @BindView(R.id.list)
    public GridRecyclerView mRecyclerView;

    @BindView(R.id.album_container)
    FrameLayout albumContainer;

    @BindView(R.id.empty)
    ProgressBar loading;

    @BindColor(R.color.solid_white) int clrWhite;

    /**
     * Guards startTransition so the postponed enter transition starts once per reentry, even
     * though both the pre-draw listener and the 500 ms fallback may call it.
     */
    private boolean startedPostponedTransition;
    /**
     * Becomes true on the first reentry and is not reset in this class; the exit callback only
     * remaps shared elements once it is true.
     */
    private boolean mIsReentering = false;

    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MultiDexApplication) getApplication()).getMainComponent().inject(this);
        setContentView(R.layout.activity_album);
        ButterKnife.bind(this);
        // Stored before loading starts so that onLoadingFailed, which checks getInstance, can show
        // its toast even for a load that fails at once.
        AlbumActivity.instance = this;
        presenter.attachView(this);
        setupSharedElementCallback();
        FabDialogMorphSetup.setupSharedElementTransitions(this, albumContainer, 0);
        utils = Utils.getInstance();
        setupList();
        // A saved state means the album rows already in Realm are shown again; true wipes them and
        // starts a new network load.
        presenter.getAlbumItems(savedInstanceState == null);
        // The white background is set here only below Lollipop or after a restore; in other cases
        // it is left to the transition setup above.
        if (!utils.hasLollipop() || savedInstanceState != null) {
            albumContainer.setBackgroundColor(clrWhite);
        }
    }

    @Override
    public void setupList() {
        mRecyclerView.setHasFixedSize(true);

        //GridRecyclerView
        int gridColumns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? Constants.gridColumns_portrait
                : Constants.gridColumns_landscape;
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, gridColumns));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts out null on purpose, because setListItems only installs one while
        // none is set.
        mRecyclerView.setAdapter(null);
    }

    @Override
    public void setListItems(RealmResults<AlbumItem> albumItems) {
        // Only the first call attaches an adapter; later calls return without change and the grid
        // keeps the RealmResults it was first given.
        if (mRecyclerView.getLayoutManager() != null && mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(new MySubRecyclerAdapter(albumItems));
            mRecyclerView.scheduleLayoutAnimation();
        }
    }

    @Override
    public void showLoadingProgress() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingProgress() {
        loading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingFailed() {
        // Goes through the static instance rather than this, so nothing is shown or closed once
        // onDestroy has cleared it.
        if (AlbumActivity.getInstance() != null) {
            Toast.makeText(AlbumActivity.getInstance(), R.string.one_image_album, Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    public String getCurrentImage() {
        return presenter.getCurrentImage();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupSharedElementCallback() {
        // Shared-element callbacks exist only from Lollipop on, so older devices skip the setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        setExitSharedElementCallback(new LeakFreeSupportSharedElementCallback() {

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                //### Debugging //################
                LOG("onMapSharedElements(List<String>, Map<String, View>)", mIsReentering);

                //If we are returning from a gallery item onto a subgallery of a new album, we want the subgallery to be on the gallery item position
                if (mIsReentering && Constants.subGalleryPosition != Constants.subGalleryStartPosition) {
                    String key = presenter.getCurrentImage();
                    View value = mRecyclerView.findViewWithTag(key);
                    // If that cell is not on screen, findViewWithTag yields null and the default
                    // mapping is kept.
                    if (value != null) {
                        names.clear();
                        names.add(key);
                        sharedElements.clear();
                        sharedElements.put(key, value);
                    }
                }

                //### Debugging //################
                LOG("=== names: " + names.toString(), mIsReentering);
                LOG("=== sharedElements: " + utils.setToString(sharedElements.keySet()), mIsReentering);
            }

            @Override
            public void onSharedElementStart(List<String> sharedElementNames,
                                             List<View> sharedElements, List<View> sharedElementSnapshots) {
                //### Debugging //################
                LOG("onSharedElementStart(List<String>, List<View>, List<View>)", mIsReentering);
                logSharedElementsInfo(sharedElementNames, sharedElements);
            }

            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                //### Debugging //################
                LOG("onSharedElementEnd(List<String>, List<View>, List<View>)", mIsReentering);
                logSharedElementsInfo(sharedElementNames, sharedElements);
            }

            private void logSharedElementsInfo(List<String> sharedElementNames, List<View> sharedElements) {
                //### Debugging //################
                LOG("=== names: " + sharedElementNames.toString(), mIsReentering);
                // Unlike LOG, these Log.i calls still write each shared element's window position.
                for (View view : sharedElements) {
                    // log the window location of each shared element
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    Log.i(TAG, "=== " + view.getTransitionName() + ": (" +
                            location[0] + ", " + location[1] + ")");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishAfterTransition so the API-specific exit below is used.
        finishAfterTransition();
    }

    @Override
    public void finishAfterTransition() {
        // Below Lollipop there is no return transition, so the activity finishes with a slide
        // animation instead.
        if (utils.hasLollipop()) {
            super.finishAfterTransition();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        //### Debugging //################
        LOG("onActivityReenter(int, Intent)", true);

        invalidateRecyclerView();
    }

    /**
     * Clears the reentry flag so onResume does not repeat this work, holds the enter transition,
     * and after 100 ms waits for the next pre-draw to relayout the grid and start it. A second
     * post at 500 ms starts the transition anyway if the pre-draw pass has not done so.
     */
    private void invalidateRecyclerView() {
        Constants.reentering_PreK = false;
        mIsReentering = true;
        startedPostponedTransition = false;
        if (mRecyclerView != null) {

            if (utils.hasLollipop()) {
                // The transition stays held until startTransition calls
                // startPostponedEnterTransition.
                postponeEnterTransition();
            }

            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.getViewTreeObserver().addOnPreDrawListener(

                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    // Removed at once so the listener acts on a single frame only.
                                    mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                                    mRecyclerView.requestLayout();
                                    startTransition();
                                    // Returning true lets this frame draw.
                                    return true;
                                }
                            });
                }
            }, 100);
        }

        // fallback in case the pre-draw listener has not started the transition yet
        mRecyclerView.postDelayed(() -> {
            if (!startedPostponedTransition) {
                mRecyclerView.requestLayout();
                startTransition();
            }
        }, 500);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startTransition() {
        // Repeated calls and pre-Lollipop devices return here, so startPostponedEnterTransition
        // runs once per postponement.
        if (startedPostponedTransition
                || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) return;

        startedPostponedTransition = true;
        startPostponedEnterTransition();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When Constants.reentering_PreK has been set, resuming runs the same reentry refresh as
        // onActivityReenter.
        if (Constants.reentering_PreK) invalidateRecyclerView();
    }

    @Override
    public void onDestroy() {
        // Cleared first so getInstance stops returning this activity; detachView then unsubscribes
        // pending loads and closes the presenter's Realm.
        AlbumActivity.instance = null;
        presenter.detachView();
        super.onDestroy();
    }

    // debug logging is disabled
    private static void LOG(String message, boolean isReentering) {
    }
}
