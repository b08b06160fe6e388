/*
 * Shows the images of one album full screen in a swipeable pager, reading AlbumItem and PostItem
 * rows from Realm and handing the album list to AlbumStatePagerAdapter. The current positions,
 * caption and slideshow switches live in static Constants fields that this screen reads and writes
 * alongside other screens, and every page change updates the title, the caption, AlbumActivity's
 * list and the cast through LauncherActivity. onCreate postpones the shared element enter
 * transition and releases it on the pager's first pre-draw, while a self-reposting handler
 * runnable drives the slideshow. The activity acts as the AlbumImageMvpView of AlbumImagePresenter
 * for downloads, sharing and progress, and on exit it returns the start and current positions as
 * result extras.
 */
package com.melberel.repost.albumdetails;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.transition.ArcMotion;
import android.transition.ChangeBounds;
import android.transition.ChangeClipBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melberel.repost.R;
import com.melberel.repost.album.AlbumActivity;
import com.melberel.repost.customtabs.CopyBroadcastReceiver;
import com.melberel.repost.customtabs.CustomTabActivityHelper;
import com.melberel.repost.customtabs.ShareBroadcastReceiver;
import com.melberel.repost.data.AlbumItem;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.AnimUtils;
import com.melberel.repost.util.AudioServiceActivityLeak;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.LeakFreeSupportSharedElementCallback;
import com.melberel.repost.util.MultiDexApplication;
import com.melberel.repost.util.Utils;
import com.melberel.repost.views.DepthPageTransformer;
import com.melberel.repost.views.DragDismissFrameLayout;
import com.melberel.repost.views.PhotoViewPager;
import com.wnafee.vector.MorphButton;
import com.wnafee.vector.compat.ResourcesCompat;

import hugo.weaving.DebugLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AlbumImageActivity extends AppCompatActivity implements AlbumImageMvpView {

    /**
     * Filled by the application's main component in onCreate, attached to this view right after
     * that, and detached in onDestroy.
     */
    @Inject
    AlbumImagePresenter presenter;

    private static final String TAG = "ImageActivity";
    /**
     * Assigned in onCreate and cleared in onDestroy, so getInstance returns null before creation
     * and after destruction.
     */
    private static AlbumImageActivity instance = null;

    public static AlbumImageActivity getInstance() {
        return instance;
    }

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView mTitle;
    @BindView(R.id.image_action_bar) LinearLayout imageActionBar;
    @BindView(R.id.image_message_holder) FrameLayout captionHolder;
    @BindView(R.id.image_message_text) TextView captionText;
    @BindView(R.id.action_item_slideshow) MorphButton slideshowButton;
    @BindView(R.id.action_item_caption) ImageView captionToggle;
    @BindView(R.id.pager) PhotoViewPager pager;
    @BindView(R.id.background) View background;
    @BindView(R.id.draggable_frame) DragDismissFrameLayout draggableFrame;

    private AlbumStatePagerAdapter mAdapter;
    /**
     * Requested fullscreen state; adjustWindowInsetPadding uses it to pick margins, and onResume
     * and hideDownloadProgress use it to reapply fullscreen.
     */
    private boolean mIsFullscreen = false;
    /**
     * Starts at the position the screen opens on, so only a move to a different page counts as a
     * swipe in pageChanger.
     */
    private int lastPageIndex = Constants.subGalleryPosition;
    /**
     * Created with the activity, so it posts to the looper of the thread that constructs the
     * activity; it runs the slideshow ticks.
     */
    private Handler slideshowHandler = new Handler();
    private ProgressDialog mProgressDialogDeterm = null;
    private RealmResults<AlbumItem> albumList;
    private RealmResults<PostItem> postList;
    private Realm realm;

    /**
     * Intent and result extra keys: the caller's starting position is read under the current key
     * and echoed back under the old key in finishAfterTransition.
     */
    private static final String EXTRA_CURRENT_ITEM_POSITION = "extra_current_item_position";
    private static final String EXTRA_OLD_ITEM_POSITION = "extra_old_item_position";
    private View mDecorView;
    /**
     * Slideshow tick that reposts itself; it is cleared in onDestroy to stop the loop.
     */
    private Runnable runnable;

    private CustomTabActivityHelper mCustomTabActivityHelper;

    /**
     * Builds the window enter transition for the non-shared views: the toolbar slides in from the
     * top, the caption holder slides in from the bottom, and everything else fades, all over the
     * medium animation duration.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Transition makeEnterTransition(View sharedView) {
        Transition slide;
        TransitionSet enterTransition = new TransitionSet();

        slide = new Slide(Gravity.TOP);
        slide.addTarget(toolbar);
        slide.setStartDelay(300);
        enterTransition.addTransition(slide);

        // When captions are disabled, onCreate parks the holder below the screen, so it gets no
        // slide.
        if (!Constants.DISABLE_CAPTIONS) {
            slide = new Slide(Gravity.BOTTOM);
            slide.addTarget(captionHolder);
            slide.setStartDelay(300);
            enterTransition.addTransition(slide);
        }

        Fade fade = new Fade();
        // Excluding the system bar backgrounds keeps them steady while the content fades in.
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        enterTransition.addTransition(fade);

        // Runs after the enter animation, when views have their final sizes. The autoFullscreen
        // branch also ends in adjustWindowInsetPadding through setFullscreen, so both branches
        // apply the margins.
        enterTransition.addListener(new AnimUtils.TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                if (Constants.autoFullscreen) {
                    setFullscreen(true);
                } else {
                    adjustWindowInsetPadding();
                }
            }
        });
        enterTransition.setDuration(
                getResources().getInteger(R.integer.anim_duration_med));
        return enterTransition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition must be postponed before the content view exists; startTransition
        // releases it once the pager has been laid out, and the flag is reset so that release
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startedPostponedTransition = false;
            postponeEnterTransition();
        }

        super.onCreate(savedInstanceState);

        // The static instance is set before injection and view binding, so other screens can reach
        // this activity from this point on.
        instance = this;
        ((MultiDexApplication) getApplication()).getMainComponent().inject(this);
        presenter.attachView(this);

        // The Realm opened here is closed in onDestroy; both queries return live results over all
        // stored rows.
        realm = Realm.getDefaultInstance();
        albumList = realm.where(AlbumItem.class).findAll();
        postList = realm.where(PostItem.class).findAll();

        setContentView(R.layout.activity_album_image);
        ButterKnife.bind(this);

        setTransition();
        setupActionBar();
        setupSharedElementCallback();

        // Shows the caption for the starting item; any failure, such as a position outside the
        // list, is printed and leaves the caption unset rather than ending onCreate.
        try {
            captionText.setText(Html.fromHtml(albumList.get(Constants.subGalleryPosition).getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        draggableFrame.addListener(dragListener);

        // The adapter gets the live album list, so the pages follow the AlbumItem rows in Realm.
        mAdapter = new AlbumStatePagerAdapter(getSupportFragmentManager(), albumList);

        pager.setAdapter(mAdapter);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.spacing_med));
        pager.addOnPageChangeListener(pageChanger);

        if (Constants.customSwipe) {
            pager.setPageTransformer(true, new DepthPageTransformer());
        }

        // Opens on the globally stored sub-gallery position, which pageChanger keeps in step
        // afterwards.
        pager.setCurrentItem(Constants.subGalleryPosition);

        // Releases the postponed shared element transition only after the pager has laid out its
        // first pages, so the shared image is in place when the animation starts.
        pager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so it fires on the first pre-draw only.
                pager.getViewTreeObserver().removeOnPreDrawListener(this);

                pager.requestLayout();

                startTransition();

                return true;
            }
        });

        if (Constants.DISABLE_CAPTIONS) {
            // With captions disabled the holder is pushed below the screen; views have not been
            // measured yet here, so this waits until they have been laid out.
            captionHolder.post(() -> captionHolder.setTranslationY(captionHolder.getHeight() + imageActionBar.getHeight() * 2));
        }

        // Matches the rotated arrow that hideCaption leaves when captions are off.
        if (Constants.DISABLE_CAPTIONS) {
            captionToggle.setRotation(-180);
        }

        // Clears any earlier tick before the runnable is replaced, so only one loop posts to the
        // handler.
        slideshowHandler.removeCallbacks(runnable);
        // Each tick schedules the next one before doing anything, so the loop keeps running every
        // slideshowTimer seconds (for example 5 gives 5000 ms) whether or not a slideshow is
        // playing. It advances a page and keeps the screen on only while the flag is set.
        runnable = () -> {
            slideshowHandler.postDelayed(runnable, Constants.slideshowTimer * 1000);

            if (Constants.isAlbumSlideshowPlaying) {
                SlideShow();

                pager.setKeepScreenOn(true);
            } else {
                pager.setKeepScreenOn(false);
            }
        };
        // Runs the first tick at once; if a slideshow is already flagged as playing, the pager
        // advances right away.
        runnable.run();

        // Bound to the Custom Tabs service in onStart and unbound in onStop.
        mCustomTabActivityHelper = new CustomTabActivityHelper();
    }

    /**
     * Works from onPageScrolled instead of onPageSelected by comparing the pager's current item
     * with the global position. It is called many times during a scroll, but it only acts when the
     * two differ, so each page change is handled once.
     */
    ViewPager.OnPageChangeListener pageChanger = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (Constants.subGalleryPosition != pager.getCurrentItem()) {
                Constants.subGalleryPosition = pager.getCurrentItem();

                // Counts a swipe and retitles only when the new page differs from the last page
                // counted here.
                if (Constants.subGalleryPosition != lastPageIndex) {
                    lastPageIndex = Constants.subGalleryPosition;

                    Constants.mSwipeCount++;

                    updateTitle();
                }

                updateCaption();

                try {
                    // AlbumActivity may be gone, which the catch absorbs.
                    AlbumActivity.getInstance().mRecyclerView.scrollToPosition(Constants.subGalleryPosition + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Casts AlbumActivity's current image with the title of the post at
                // galleryPosition, or with an empty caption when the caption is hidden.
                LauncherActivity.getInstance().castImage(
                        AlbumActivity.getInstance().getCurrentImage(),
                        (isCaptionShowing() ? postList.get(Constants.galleryPosition).getTitle() : "")
                );
            }
        }

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Sets the shared element transitions, on Lollipop and later only. Entering animates bounds
     * and transform; returning also animates clip bounds and the image matrix. The same transition
     * instances are shared by both sets.
     */
    private void setTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        ChangeBounds changeBounds = new ChangeBounds();
        ChangeTransform changeTransform = new ChangeTransform();
        ChangeClipBounds changeClipBounds = new ChangeClipBounds();
        ChangeImageTransform changeImageTransform = new ChangeImageTransform();

        // A tension of 0.6 makes the shared image pass its final bounds slightly and then settle
        // back.
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(0.6f);
        changeBounds.setInterpolator(overshootInterpolator);
        changeTransform.setInterpolator(overshootInterpolator);
        changeClipBounds.setInterpolator(overshootInterpolator);
        changeImageTransform.setInterpolator(overshootInterpolator);

        TransitionSet enterTransition = new TransitionSet();
        enterTransition.addTransition(changeBounds);
        enterTransition.addTransition(changeTransform);
        enterTransition.setDuration(getResources().getInteger(R.integer.anim_duration_med));

        TransitionSet returnTransition = new TransitionSet();
        returnTransition.addTransition(changeBounds);
        returnTransition.addTransition(changeTransform);
        returnTransition.addTransition(changeClipBounds);
        returnTransition.addTransition(changeImageTransform);
        returnTransition.setDuration(getResources().getInteger(R.integer.anim_duration_med));

        // Makes shared elements move along an arc of at most 50 degrees instead of a straight
        // line, both in and out.
        ArcMotion arcMotion = new ArcMotion();
        arcMotion.setMaximumAngle(50);
        enterTransition.setPathMotion(arcMotion);
        returnTransition.setPathMotion(arcMotion);

        enterTransition.setStartDelay(0);
        returnTransition.setStartDelay(0);

        getWindow().setSharedElementEnterTransition(enterTransition);
        getWindow().setSharedElementReturnTransition(returnTransition);
    }

    /**
     * Outside fullscreen, the action bar keeps margins equal to the stored system insets so it
     * clears the navigation bar, and the caption holder sits on top of it. With a 48 px bar and
     * insetBottom 126, the caption's bottom margin is 174, or 48 in fullscreen. This reads the
     * bar's measured height, so it only gives the right result after layout.
     */
    private void adjustWindowInsetPadding() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageActionBar.getLayoutParams();
        params.bottomMargin = mIsFullscreen ? 0 : Constants.insetBottom;
        params.rightMargin = mIsFullscreen ? 0 : Constants.insetRight;
        imageActionBar.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) captionHolder.getLayoutParams();
        params.bottomMargin = imageActionBar.getHeight() + (mIsFullscreen ? 0 : Constants.insetBottom);
        params.rightMargin = mIsFullscreen ? 0 : Constants.insetRight;
        captionHolder.setLayoutParams(params);
    }

    /**
     * Tells the shared element callback that a mapping is for the return trip. It is set when
     * finishing or when the download dialog appears, and reset in onResume and
     * hideDownloadProgress.
     */
    private boolean mIsReturning;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupSharedElementCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        setEnterSharedElementCallback(new LeakFreeSupportSharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names,
                                            Map<String, View> sharedElements) {
                LOG("onMapSharedElements(List<String>, Map<String, View>)", mIsReturning);
                // On return, if the current page has no shared image, the mapping is cleared so
                // nothing animates back. If the user moved away from the start position, the
                // mapping is replaced by the current image under its own transition name.
                // Otherwise the entering mapping is kept.
                if (mIsReturning) {
                    ImageView sharedElement = mAdapter.getCurrentImageFragment().getSharedElement();
                    if (sharedElement == null) {
                        names.clear();
                        sharedElements.clear();
                    } else if (
                            Constants.subGalleryPosition != Constants.subGalleryStartPosition) {
                        names.clear();
                        sharedElements.clear();
                        names.add(sharedElement.getTransitionName());
                        sharedElements.put(sharedElement.getTransitionName(),
                                sharedElement);
                    }
                }
                LOG("=== names: " + names.toString(), mIsReturning);
                LOG("=== sharedElements: " + Utils.getInstance().setToString(
                        sharedElements.keySet()), mIsReturning);

            }

            @Override
            public void onSharedElementStart(List<String> sharedElementNames,
                                             List<View> sharedElements,
                                             List<View> sharedElementSnapshots) {
                LOG("onSharedElementStart(List<String>, List<View>, List<View>)",
                        mIsReturning);
                // The window enter transition is installed only when entering, just as the shared
                // element starts.
                if (!mIsReturning) {
                    getWindow().setEnterTransition(
                            makeEnterTransition(getSharedElement(sharedElements)));
                }
            }

            @Override
            public void onSharedElementEnd(List<String> sharedElementNames,
                                           List<View> sharedElements,
                                           List<View> sharedElementSnapshots) {
                LOG("onSharedElementEnd(List<String>, List<View>, List<View>)",
                        mIsReturning);
            }

            // Returns the first ImageView among the shared elements, or null when there is none.
            private View getSharedElement(List<View> sharedElements) {
                for (View sharedElement : sharedElements) {
                    if (sharedElement instanceof ImageView) {
                        return sharedElement;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Guards startTransition so the postponed transition is released only once.
     */
    private boolean startedPostponedTransition;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startTransition() {
        // Releases the postponed enter transition only once, even if the pre-draw path runs again.
        if (!startedPostponedTransition) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startedPostponedTransition = true;
                startPostponedEnterTransition();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCustomTabActivityHelper.bindCustomTabsService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCustomTabActivityHelper.unbindCustomTabsService(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Cached for setFullscreen, which falls back to fetching it if a call comes before this
        // point.
        mDecorView = getWindow().getDecorView();
    }

    /**
     * Sets the toolbar up as the action bar with a vector back arrow that backs out of the screen.
     */
    private void setupActionBar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(
                        ResourcesCompat.getDrawable(this, R.drawable.svg_arrow));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setNavigationOnClickListener(
                    view -> toolbarClick());
        }

        // Int addition runs before string concatenation, so position 0 in a 12-item album reads "1
        // of 12".
        mTitle.setText(Constants.subGalleryPosition + 1 + " of " + albumList.size());
    }

    /**
     * Both the title and the close button leave through onBackPressed and its return transition.
     */
    @OnClick({R.id.toolbar_title, R.id.close_button})
    public void toolbarClick() {
        onBackPressed();
    }

    /**
     * Splits taps into zones: the left 16% pages back, the right 16% pages forward, and the middle
     * toggles fullscreen. On a 1000 px view, x 100 gives 0.1 and scrolls left, x 900 gives 0.9 and
     * scrolls right, and x 500 toggles.
     */
    @Override
    public void onImageClicked(View view, float xCoord) {
        try {
            float ratioWidth = xCoord / view.getWidth();

            if (ratioWidth < 0.16f) {
                scrollLeft();
            } else if (ratioWidth > 0.84f) {
                scrollRight();
            } else {
                setFullscreen(!mIsFullscreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the downloaded file as a FileProvider content URI. The authority string has to match
     * the provider declared for the app, or getUriForFile throws.
     */
    @Override
    public void shareCallback(File file) {
        String authority = "com.melberel.repost.fileprovider";

        Uri uri = FileProvider.getUriForFile(this, authority, file);

        Intent intent = ShareCompat.IntentBuilder.from(this)
                .setType(getContentResolver().getType(uri))
                .setStream(uri)
                .getIntent();
        // Putting the URI in the data as well as the stream lets the read grant cover it for the
        // receiving app.
        intent.setDataAndType(uri, intent.getType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Without an app that can take the share intent, a toast is shown instead of starting it.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.no_app_for_content, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirms the save in a snackbar and asks the media scanner to index the file so other apps
     * can see it.
     */
    @Override
    public void updateMediaScanner(File file) {
        Snackbar.make(imageActionBar, file.getName() + " saved", Snackbar.LENGTH_SHORT)
                .setAction("OK", null).show();
        Uri uri = Uri.fromFile(file);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.post_image, menu);
        return true;
    }

    /**
     * The bar toggle hides any showing caption, then flips the action bar; showing the bar also
     * shows the caption. Every item is reported as handled.
     */
    @DebugLog
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.image_bar_toggle) {
            if (isCaptionShowing()) {
                hideCaption();
            }

            if (isImageActionBarShowing()) {
                hideImageActionBar();
            } else {
                showImageActionBar();
                showCaption();
            }
        }

        return true;
    }

    /**
     * Reapplies fullscreen after a dialog or return trip, since that may have brought the system
     * bars back, then clears the return flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        // restore the fullscreen state when coming back to this activity
        if (mIsReturning && mIsFullscreen) {
            setFullscreen(true);
        }

        mIsReturning = false;
    }

    /**
     * Moves the toolbar only when its translation disagrees with the request: it hides from 0,
     * shows from below 0, and slides up by its bottom coordinate. On KitKat and later, immersive
     * sticky flags hide the system bars and zero flags restore them. Earlier versions swap the
     * window fullscreen flags. Margins are fixed up last.
     */
    @Override
    public void setFullscreen(boolean fullscreen) {
        mIsFullscreen = fullscreen;
        if ((fullscreen && toolbar.getTranslationY() == 0)
                || (!fullscreen && toolbar.getTranslationY() < 0)) {
            toolbar.animate()
                    .translationY(fullscreen ? -toolbar.getBottom() : 0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        }

        if (Utils.getInstance().hasKitKat()) {
            int uiFlags = 0;
            if (fullscreen) {
                uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            // The decor view may not be cached yet if this runs before onPostCreate.
            if (mDecorView == null) mDecorView = getWindow().getDecorView();
            mDecorView.setSystemUiVisibility(uiFlags);
        } else {
            getWindow().addFlags(
                    fullscreen
                            ? WindowManager.LayoutParams.FLAG_FULLSCREEN
                            : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(
                    fullscreen
                            ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                            : WindowManager.LayoutParams.FLAG_FULLSCREEN);
            try {
                findViewById(android.R.id.content).requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adjustWindowInsetPadding();
    }

    /**
     * Discards its arguments, so the shared element callback's log calls produce no output.
     */
    private static void LOG(String message, boolean isReturning) {}

    @Override
    @OnClick(R.id.action_item_caption)
    public void toggleCaption() {
        if (isCaptionShowing()) {
            hideCaption();
        } else {
            showCaption();
        }
    }

    /**
     * Clears the global disable flag, so the choice carries over to other screens and later
     * openings, then slides the caption in and recasts with the post title.
     */
    private void showCaption() {
        Constants.DISABLE_CAPTIONS = false;
        captionHolder.animate().translationY(0);
        captionToggle.animate().rotation(0);
        LauncherActivity.getInstance().castImage(
                LauncherActivity.getInstance().getCurrentImage(),
                postList.get(Constants.galleryPosition).getTitle());
    }

    /**
     * Sets the global disable flag and pushes the caption below the screen by its own height plus
     * the action bar and bottom inset, then recasts with an empty caption.
     */
    private void hideCaption() {
        Constants.DISABLE_CAPTIONS = true;
        captionHolder.animate().translationY(
                captionHolder.getHeight() + imageActionBar.getHeight() +
                        Constants.insetBottom);
        captionToggle.animate().rotation(-180);
        LauncherActivity.getInstance().castImage(
                LauncherActivity.getInstance().getCurrentImage(), "");
    }

    @Override
    public void showImageActionBar() {
        imageActionBar.animate().translationY(0);
    }

    @Override
    public void hideImageActionBar() {
        // Pushes the bar below the screen by its height plus the bottom inset; showImageActionBar
        // returns it to 0.
        imageActionBar.animate().translationY(
                imageActionBar.getHeight() + Constants.insetBottom);
    }

    /**
     * Makes a horizontal determinate dialog. If creation fails, the field stays null and the
     * progress methods skip the dialog.
     */
    private void setupProgressDialog() {
        try {
            mProgressDialogDeterm = new ProgressDialog(this);
            mProgressDialogDeterm.setIndeterminate(false);
            mProgressDialogDeterm.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        } catch (Exception e) {}
    }

    @Override
    @OnClick(R.id.action_item_open)
    public void openExternally() {
        String url = "null";

        if (Constants.customTabs) {
            url = postList.get(Constants.galleryPosition)
                    != null ?
                    postList.get(Constants.galleryPosition).getAlbum() :
                    "null";

            // Action Button specific label
            String actionLabel = getString(R.string.menu_item_app_title);
            PendingIntent actionIntent = createPendingBrowserIntent();

            // Share specific label and intent
            String actionShare = getString(R.string.menu_item_share_album_link);
            PendingIntent shareIntent = createPendingShareIntent();

            // Copy URL specific label and intent
            String actionCopy = getString(R.string.menu_item_copy_album_link);
            PendingIntent copyIntent = createPendingCopyIntent();

            // The tab uses the theme colour from LauncherActivity, a back arrow close icon, a
            // shown title and three menu items: open in app, share link and copy link.
            CustomTabActivityHelper.openCustomTab(
                    this,
                    new CustomTabsIntent.Builder()
                            .setToolbarColor(LauncherActivity.getInstance().themeColor)
                            .enableUrlBarHiding()
                            .setCloseButtonIcon(
                                    BitmapFactory.decodeResource(
                                            getResources(),
                                            R.drawable.ic_arrow_back
                                    )
                            )
                            .setShowTitle(true)
                            .addMenuItem(actionLabel, actionIntent)
                            .addMenuItem(actionShare, shareIntent)
                            .addMenuItem(actionCopy, copyIntent)
                            .build(),
                    Uri.parse(url)
            );
        } else {
            Intent externalIntent = new Intent(Intent.ACTION_VIEW);
            externalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            url = postList.get(Constants.galleryPosition).getAlbum() !=
                    null ? postList.get(Constants.galleryPosition).getAlbum() : "null";

            externalIntent.setData(Uri.parse(url));
            // When no app handles the URL, a toast is shown instead of letting the exception
            // escape.
            try {
                startActivity(externalIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.no_browser_album, Toast.LENGTH_LONG).show();
            }
        }
    }

    // Create an intent which will be triggered on browser intent button click.
    private PendingIntent createPendingBrowserIntent() {
        Intent actionIntent = new Intent(Intent.ACTION_VIEW);
        actionIntent.setData(Uri.parse(postList.get(Constants.galleryPosition).getAlbum()));

        return PendingIntent.getActivity(this, 0, actionIntent, 0);
    }

    // Create an intent which will be triggered on share intent button click.
    private PendingIntent createPendingShareIntent() {
        // The share and copy items broadcast to their receivers and carry no extras of their own.
        Intent actionIntent = new Intent(getApplicationContext(), ShareBroadcastReceiver.class);
        return PendingIntent.getBroadcast(getApplicationContext(), 0, actionIntent, 0);
    }

    // Create an intent which will be triggered on copy intent button click.
    private PendingIntent createPendingCopyIntent() {
        Intent actionIntent = new Intent(getApplicationContext(), CopyBroadcastReceiver.class);
        return PendingIntent.getBroadcast(getApplicationContext(), 0, actionIntent, 0);
    }

    @Override
    @OnClick(R.id.action_item_slideshow)
    public void toggleSlideShow() {
        Constants.isAlbumSlideshowPlaying = !Constants.isAlbumSlideshowPlaying;
    }

    @Override
    @OnClick(R.id.action_item_download)
    public void downloadImage() {
        presenter.downloadImage(AlbumActivity.getInstance().getCurrentImage(), false);
    }

    @Override
    @OnClick(R.id.action_item_share)
    public void shareImage() {
        presenter.downloadImage(AlbumActivity.getInstance().getCurrentImage(), true);
    }

    /**
     * Visibility means translation exactly 0, so a caption still animating counts as hidden.
     */
    private boolean isCaptionShowing() {
        return captionHolder.getTranslationY() == 0;
    }

    private boolean isImageActionBarShowing() {
        return imageActionBar.getTranslationY() == 0;
    }

    /**
     * Uses the same 1-based "n of m" format as setupActionBar.
     */
    @Override
    public void updateTitle() {
        mTitle.setText(Constants.subGalleryPosition + 1 + " of " + albumList.size());
    }

    /**
     * Renders the item title as HTML when the item at the global position exists.
     */
    @Override
    public void updateCaption() {
        if (albumList.get(Constants.subGalleryPosition) != null) {
            captionText.setText(Html.fromHtml(albumList.get(Constants.subGalleryPosition).getTitle()));
        }
    }

    /**
     * One slideshow step, called by the handler tick while the flag is set. With five items, the
     * tick that reads position 4 ends the slideshow.
     */
    private void SlideShow() {
        scrollRight();

        // scrollRight has no effect on the last page, so the tick that finds the pager there ends
        // the slideshow.
        if (Constants.subGalleryPosition >= albumList.size() - 1) {
            endSlideShow();
        }
    }

    /**
     * Clears the flag and animates the slideshow button back to its START state.
     */
    private void endSlideShow() {
        Constants.isAlbumSlideshowPlaying = false;
        slideshowButton.setState(MorphButton.MorphState.START, true);
    }

    @Override
    public void scrollRight() {
        try {
            if (Constants.subGalleryPosition < albumList.size()) {
                pager.setCurrentItem(Constants.subGalleryPosition + 1, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scrollLeft() {
        try {
            if (Constants.subGalleryPosition > 0) {
                pager.setCurrentItem(Constants.subGalleryPosition - 1, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasWritePermission() {
        return ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code passed with the storage permission request, to tell its result apart.
     */
    private final int REQUEST_WRITE_ACCESS = 1;

    @Override
    public void getWritePermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                REQUEST_WRITE_ACCESS
        );
    }

    @Override
    public void showDownloadProgress(boolean isShare) {
        mIsReturning = true;

        if (mProgressDialogDeterm == null) {
            setupProgressDialog();
        }

        if (mProgressDialogDeterm != null) {
            mProgressDialogDeterm.setMessage(getResources().getText(isShare ?
                    R.string.alert_share : R.string.alert_download));
            mProgressDialogDeterm.setMax(100);
            mProgressDialogDeterm.show();
            mProgressDialogDeterm.setProgress(0);
        }
    }

    @Override
    public void setDownloadProgress(int progress) {
        if (mProgressDialogDeterm != null) {
            mProgressDialogDeterm.setProgress(progress);
        }
    }

    @Override
    public void hideDownloadProgress() {
        if (mProgressDialogDeterm != null) {
            mProgressDialogDeterm.dismiss();
        }

        if (mIsReturning && mIsFullscreen) {
            setFullscreen(true);
        }

        mIsReturning = false;
    }

    /**
     * Fades the chrome while the image is dragged, with the toolbar fading twice as fast: at
     * progress 0.25 the background is at 0.75 alpha and the toolbar at 0.5, and by 0.5 the toolbar
     * is invisible.
     */
    private DragDismissFrameLayout.DragDismissListener dragListener =
            new DragDismissFrameLayout.DragDismissListener() {

        @Override public void onDrag(float progress, float translationY) {
            background.setAlpha(1 - progress);
            toolbar.setAlpha(1 - progress * 2);
            captionHolder.setAlpha(1 - progress);
            imageActionBar.setAlpha(1 - progress);
        }

        @Override public void onDragDismissed() {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        try {
            mAdapter.getCurrentImageFragment().showThumbnail();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Constants.isAlbumSlideshowPlaying = false;

        finishAfterTransition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("current_page", Constants.currentPage);
        outState.putInt("gallery_pos", Constants.galleryPosition);
        outState.putInt("subgallery_pos", Constants.subGalleryPosition);

        outState.putInt("swipes", Constants.mSwipeCount);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Constants.currentPage = savedInstanceState.getInt("current_page");
        Constants.galleryPosition = savedInstanceState.getInt("gallery_pos");
        Constants.subGalleryPosition = savedInstanceState.getInt("subgallery_pos");

        Constants.mSwipeCount = savedInstanceState.getInt("swipes");
    }

    @Override
    public void finishAfterTransition() {
        mIsReturning = true;
        Intent data = new Intent();
        if (getIntent() != null) {
            data.putExtra(EXTRA_OLD_ITEM_POSITION,
            getIntent().getIntExtra(EXTRA_CURRENT_ITEM_POSITION, 0));
        }
        data.putExtra(EXTRA_CURRENT_ITEM_POSITION, Constants.subGalleryPosition);
        setResult(RESULT_OK, data);
        if (Utils.getInstance().hasLollipop()) {
            super.finishAfterTransition();
        } else {
            Constants.reentering_PreK = true;
            finish();
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AudioServiceActivityLeak.preventLeakOf(newBase));
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onDestroy() {
        realm.close();

        presenter.detachView();

        draggableFrame.removeListener(dragListener);

        try {
            slideshowHandler.removeCallbacks(runnable);
            runnable = null;
            mDecorView = null;
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
