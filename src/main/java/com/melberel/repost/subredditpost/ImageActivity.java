/*
 * Shows a post's images in a swipeable full-screen pager with toolbar, caption, action bar and
 * album button, and plays the shared-element transitions into and out of it. onCreate injects and
 * attaches the presenter, binds views, sets up the transitions and the pager, then asks the
 * presenter to fill the pager. Paging, swipe counting and slideshow state live in shared static
 * values such as galleryPosition, insetBottom and isSlideshowPlaying, and page changes push the
 * new position to LauncherActivity for list scrolling and casting. The presenter reaches back
 * through the ImageMvpView methods for pager items, chrome fading, download progress, sharing and
 * media scanning. mIsReturning marks trips to other screens or dialogs, so fullscreen is restored
 * when control comes back.
 */
package com.melberel.repost.subredditpost;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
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
import android.util.Log;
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
import com.melberel.repost.data.PostItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.transitions.FabDialogMorphSetup;
import com.melberel.repost.transitions.Pop;
import com.melberel.repost.util.AnimUtils;
import com.melberel.repost.util.AudioServiceActivityLeak;
import com.melberel.repost.util.LeakFreeSupportSharedElementCallback;
import com.melberel.repost.util.MultiDexApplication;
import com.melberel.repost.util.Utils;
import com.melberel.repost.views.DepthPageTransformer;
import com.melberel.repost.views.DragDismissFrameLayout;
import com.melberel.repost.views.PhotoViewPager;
import com.wnafee.vector.MorphButton;
import com.wnafee.vector.compat.ResourcesCompat;

import hugo.weaving.DebugLog;

import io.realm.RealmResults;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import static com.melberel.repost.util.Constants.*;

public class ImageActivity extends AppCompatActivity implements ImageMvpView {

  private static final String TAG = "ImageActivity";
  /**
   * Read from the launching intent as the old position and written back with the current position
   * in finishAfterTransition.
   */
  private static final String EXTRA_CURRENT_ITEM_POSITION = "extra_current_item_position";
  private static final String EXTRA_OLD_ITEM_POSITION = "extra_old_item_position";
  /**
   * Request code used only when the album screen is started with a scene transition.
   */
  private static final int RC_NEW_ALBUM = 5;
  /**
   * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
   */
  private static ImageActivity instance = null;

  /**
   * Injected in onCreate before attachView and detached in onDestroy.
   */
  @Inject ImagePresenter presenter;

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.toolbar_title) TextView mTitle;
  @BindView(R.id.pager) PhotoViewPager pager;
  @BindView(R.id.action_item_caption) ImageView captionToggle;
  @BindView(R.id.action_item_slideshow) MorphButton slideshowButton;
  @BindView(R.id.image_message_holder) FrameLayout captionHolder;
  @BindView(R.id.image_message_text) TextView captionText;

  @BindView(R.id.image_action_bar) LinearLayout imageActionBar;
  @BindView(R.id.fab) FloatingActionButton fab;
  @BindView(R.id.background) View background;
  @BindView(R.id.draggable_frame) DragDismissFrameLayout draggableFrame;

  /**
   * Written only by setFullscreen; adjustWindowInsetPadding reads it to drop the inset margins
   * while fullscreen.
   */
  private boolean mIsFullscreen = false;
  /**
   * Cached in onPostCreate; setFullscreen fetches it again if it is still null.
   */
  private View mDecorView;
  /**
   * Starts at the shared galleryPosition so the pager settling on its first page is not counted as
   * a swipe.
   */
  private int lastPageIndex = galleryPosition;
  private ImageStatePagerAdapter mAdapter;
  private CustomTabActivityHelper mCustomTabActivityHelper;
  /**
   * Keeps startPostponedEnterTransition to a single call per activity.
   */
  private boolean startedPostponedTransition;
  /**
   * Drives the slideshow: the runnable built in onCreate reposts itself here every tick until
   * onDestroy removes it.
   */
  private Handler slideshowHandler = new Handler();
  private Runnable runnable;
  /**
   * Created lazily by setupProgressDialog; it stays null if creation fails, so every use checks
   * for null.
   */
  private ProgressDialog mProgressDialogDeterm = null;

  private final int REQUEST_WRITE_ACCESS = 1;
  /**
   * Example: on a 1000 px wide image a tap at x=100 gives 0.10 and scrolls left, x=900 gives 0.90
   * (over 0.84) and scrolls right, and x=500 toggles fullscreen.
   */
  private float CLICK_MARGIN = 0.16F; // fraction of the width at each edge that scrolls on tap

  /**
   * Set when leaving for the album, the browser, a download dialog or on finish; onResume and
   * hideDownloadProgress then re-apply fullscreen and clear it, and the shared element callback
   * uses it to tell entering from returning.
   */
  private boolean mIsReturning = false;
  /**
   * Forwards the elastic drag offset to the presenter and turns a completed drag-to-dismiss into a
   * normal back press.
   */
  private DragDismissFrameLayout.DragDismissListener dragListener = new DragDismissFrameLayout.DragDismissListener() {
    @Override
    public void onDrag(float elasticOffset, float elasticOffsetPixels) {
      presenter.dragImageOffset(elasticOffset);
    }

    @Override
    public void onDragDismissed() {
      onBackPressed();
    }
  };

  public static ImageActivity getInstance() {
    return instance;
  }

  private static void LOG(String message, boolean isReturning) {
  }

  /**
   * Only the enter transition for the non-shared views: the album FAB pops in after 600 ms when
   * the post is an album, the toolbar slides from the top and the caption from the bottom after
   * 300 ms, and everything else fades.
   */
  @TargetApi(21)
  private Transition makeEnterTransition(View sharedView) {
    TransitionSet transitionSet = new TransitionSet();

    if (presenter.isAlbum()) {
      Transition pop = new Pop(this, null);
      pop.addTarget(fab);
      pop.setStartDelay(600);
      transitionSet.addTransition(pop);
    }

    Transition slide = new Slide(Gravity.TOP);
    slide.addTarget(toolbar);
    slide.setStartDelay(300);
    transitionSet.addTransition(slide);

    if (!DISABLE_CAPTIONS) {
      Transition slide2 = new Slide(Gravity.BOTTOM);
      slide2.addTarget(captionHolder);
      slide2.setStartDelay(300);
      transitionSet.addTransition(slide2);
    }

    Transition fade = new Fade();
    // The system bar backgrounds are excluded so the status and navigation bars do not fade with
    // the content.
    fade.excludeTarget(android.R.id.navigationBarBackground, true);
    fade.excludeTarget(android.R.id.statusBarBackground, true);

    transitionSet.addTransition(fade);

    // Once the chrome has arrived, either go fullscreen, which also applies the margins, or just
    // lay the chrome out against the insets captured in onCreate.
    transitionSet.addListener(new AnimUtils.TransitionListenerAdapter() {
      @Override public void onTransitionEnd(Transition transition) {
        if (autoFullscreen) {
          setFullscreen(true);
        } else {
          adjustWindowInsetPadding();
        }
      }
    });

    // The duration applies to every child; each child's own start delay is kept.
    transitionSet.setDuration(getResources().getInteger(R.integer.anim_duration_med));

    return transitionSet;
  }

  @Override
  @DebugLog
  protected void onCreate(Bundle savedInstanceState) {
    // Postponed before super.onCreate so the shared element waits for the pager; setupPager's
    // pre-draw listener releases it through startTransition.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      startedPostponedTransition = false;
      postponeEnterTransition();
    }
    super.onCreate(savedInstanceState);
    instance = this;
    ((MultiDexApplication) getApplication()).getMainComponent().inject(this);
    presenter.attachView(this);

    setContentView(R.layout.activity_image_no_slider);
    // Views must be bound here, because every setup call below touches bound views.
    ButterKnife.bind(this);

    setTransition();
    setupActionBar();
    setupSharedElementCallback();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
      // Runs once: stores the bottom and right system insets in the shared fields, removes itself,
      // and consumes the insets so child views do not pad for them again; adjustWindowInsetPadding
      // applies them as margins later.
      draggableFrame.setOnApplyWindowInsetsListener((v, insets) -> {
        insetBottom = insets.getSystemWindowInsetBottom();
        insetRight = insets.getSystemWindowInsetRight();
        draggableFrame.setOnApplyWindowInsetsListener(null);
        return insets.consumeSystemWindowInsets();
      });
    }

    // The first caption comes from the launcher's current title; any failure, such as no launcher
    // instance, is printed and the caption stays as laid out.
    try {
      captionText.setText(Html.fromHtml(LauncherActivity.getInstance().getCurrentTitle()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    draggableFrame.addListener(dragListener);
    // The page listener and pre-draw hook are registered before presenter.initPager fills the
    // pager.
    setupPager();
    presenter.initPager();

    if (DISABLE_CAPTIONS) {
      // Layout heights are zero before the first layout pass, so the caption is pushed down once
      // the views have been laid out.
      captionHolder.post(() -> captionHolder.setTranslationY(captionHolder.getHeight() + imageActionBar.getHeight() * 2));
    }
    if (DISABLE_CAPTIONS) {
      // Matches the arrow rotation hideCaption uses, so the toggle starts in its hidden state.
      captionToggle.setRotation(-180F);
    }

    // The album button starts hidden, so it is shown for an album post; on Lollipop and later the
    // enter transition's Pop also pops it in.
    if (presenter.isAlbum()) {
      showAlbumButton(true);
    }

    // The runnable reposts itself before doing any work, so ticks continue every slideshowTimer
    // seconds (5 gives 5000 ms) whether or not the slideshow is playing; each tick advances a page
    // and keeps the screen on only while isSlideshowPlaying is set.
    slideshowHandler.removeCallbacks(runnable);
    runnable = () -> {
      slideshowHandler.postDelayed(runnable, slideshowTimer * 1000);
      if (isSlideshowPlaying) {
        SlideShow();
        pager.setKeepScreenOn(true);
      } else {
        pager.setKeepScreenOn(false);
      }
    };
    // Runs the first tick at once, which starts the repeating schedule.
    runnable.run();
    mCustomTabActivityHelper = new CustomTabActivityHelper();
  }

  private void setupPager() {
    // Page spacing comes from spacing_med; DepthPageTransformer replaces the default slide only
    // when customSwipe is on.
    pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.spacing_med));

    pager.addOnPageChangeListener(pageChanger);
    if (customSwipe) {
      pager.setPageTransformer(true, new DepthPageTransformer());
    }

    final ViewTreeObserver observer = pager.getViewTreeObserver();
    // A one-shot pre-draw hook: it removes itself, requests a layout and starts the postponed
    // transition, then returns true so the frame is still drawn.
    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        pager.getViewTreeObserver().removeOnPreDrawListener(this);

        pager.requestLayout();
        startTransition();

        return true;
      }
    });
  }

  /**
   * Builds the shared-element transitions, Lollipop and later only. The same transition objects
   * are reused in both sets: entering animates bounds and transform, while returning also animates
   * clip bounds and the image matrix.
   */
  private void setTransition() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
    ChangeBounds changeBounds = new ChangeBounds();
    ChangeTransform changeTransform = new ChangeTransform();
    ChangeClipBounds changeClipBounds = new ChangeClipBounds();
    ChangeImageTransform changeImageTransform = new ChangeImageTransform();

    // A tension of 0.6 gives a slight overshoot at the end of each move.
    OvershootInterpolator interpolator = new OvershootInterpolator(.6f);
    changeBounds.setInterpolator(interpolator);
    changeTransform.setInterpolator(interpolator);
    changeClipBounds.setInterpolator(interpolator);
    changeImageTransform.setInterpolator(interpolator);

    TransitionSet enterSet = new TransitionSet();
    enterSet.addTransition(changeBounds);
    enterSet.addTransition(changeTransform);
    enterSet.setDuration(getResources().getInteger(R.integer.anim_duration_med));

    TransitionSet returnSet = new TransitionSet();
    returnSet.addTransition(changeBounds);
    returnSet.addTransition(changeTransform);
    returnSet.addTransition(changeClipBounds);
    returnSet.addTransition(changeImageTransform);
    returnSet.setDuration(getResources().getInteger(R.integer.anim_duration_med));

    // custom arc motion
    ArcMotion arcMotion = new ArcMotion();
    // Limits the arc of the shared element's path to 50 degrees.
    arcMotion.setMaximumAngle(50f);
    enterSet.setPathMotion(arcMotion);
    returnSet.setPathMotion(arcMotion);

    enterSet.setStartDelay(0);
    returnSet.setStartDelay(0);

    getWindow().setSharedElementEnterTransition(enterSet);
    getWindow().setSharedElementReturnTransition(returnSet);
  }

  private void adjustWindowInsetPadding() {
    // make space for navbar
    ViewGroup.MarginLayoutParams lp =
        (ViewGroup.MarginLayoutParams) imageActionBar.getLayoutParams();
    // Example with insetBottom 48 and an action bar 56 high: outside fullscreen the bar gets a 48
    // margin and the caption 104; in fullscreen they get 0 and 56. The heights read as 0 before
    // the first layout.
    lp.bottomMargin = mIsFullscreen ? 0 : insetBottom;
    lp.rightMargin = mIsFullscreen ? 0 : insetRight;
    imageActionBar.setLayoutParams(lp);

    // make space for buttons
    ViewGroup.MarginLayoutParams lpMsg =
        (ViewGroup.MarginLayoutParams) captionHolder.getLayoutParams();
    lpMsg.bottomMargin = imageActionBar.getHeight() + (mIsFullscreen ? 0 : insetBottom);
    lpMsg.rightMargin = mIsFullscreen ? 0 : insetRight;
    captionHolder.setLayoutParams(lpMsg);

    ViewGroup.MarginLayoutParams lpFab =
        (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
    // The FAB's bottom sits half a FAB below the top of the panel, bar and inset stack, so the
    // button is centred on that edge.
    lpFab.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sliding_panel_height)
        + imageActionBar.getHeight() + (mIsFullscreen ? 0 : insetBottom)
        - getResources().getDimensionPixelSize(R.dimen.fab_size_half);
    lpFab.rightMargin = getResources().getDimensionPixelSize(R.dimen.spacing_large)
        + (mIsFullscreen ? 0 : insetRight);
    fab.setLayoutParams(lpFab);
  }

  @TargetApi(21)
  private void setupSharedElementCallback() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
    setEnterSharedElementCallback(new LeakFreeSupportSharedElementCallback() {
      @Override
      public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        LOG("onMapSharedElements(List<String>, Map<String, View>)", mIsReturning);
        // On return, if the current page has no shared view, both collections are cleared so no
        // element animates back; if the page changed since entering, the mapping is replaced with
        // the current page's image under its own transition name; otherwise the entering mapping
        // is kept.
        if (mIsReturning) {
          // get the ImageView of the current shared element
          ImageView sharedView = mAdapter.getCurrentImageFragment().getSharedElement();
          if (sharedView == null) {
            Log.i(TAG, "shared element was null");
            names.clear();
            sharedElements.clear();
          } else if (galleryPosition != startPosition) {
            // the page changed since entering, update the shared element
            names.clear();
            sharedElements.clear();
            names.add(sharedView.getTransitionName());
            sharedElements.put(sharedView.getTransitionName(), sharedView);
          }
        }
        LOG("=== names: " + names.toString(), mIsReturning);
        LOG("=== sharedElements: " + Utils.getInstance().setToString(sharedElements.keySet()),
            mIsReturning);
      }

      @Override
      public void onSharedElementStart(List<String> sharedElementNames,
          List<View> sharedElements,
          List<View> sharedElementSnapshots) {

        LOG("onSharedElementStart(List<String>, List<View>, List<View>)", mIsReturning);
        if (!mIsReturning) {
          getWindow().setEnterTransition(makeEnterTransition(getSharedElement(sharedElements)));
        }
      }

      @Override
      public void onSharedElementEnd(List<String> sharedElementNames,
          List<View> sharedElements,
          List<View> sharedElementSnapshots) {

        LOG("onSharedElementEnd(List<String>, List<View>, List<View>)", mIsReturning);
      }

      // gets the ImageView from the set of shared elements
      private View getSharedElement(List<View> sharedElements) {
        // Returns the first ImageView among the shared elements, or null when there is none.
        for (View view : sharedElements) {
          if (view instanceof ImageView) return view;
        }
        return null;
      }
    });
  }

  @TargetApi(21)
  public void startTransition() {
    // Safe to call repeatedly: only the first call on Lollipop and later releases the postponed
    // transition.
    if (!startedPostponedTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      startedPostponedTransition = true;
      startPostponedEnterTransition();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The Custom Tabs service is bound only while the activity is started and unbound in onStop.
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
    mDecorView = getWindow().getDecorView();
  }

  private void setupActionBar() {
    // Runs in onCreate before setupPager, when mAdapter is still null, so the "N of M" title is
    // normally written later by updateTitle; e.g. galleryPosition 2 with 10 items gives "3 of 10".
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      final ActionBar ab = getSupportActionBar();
      if (ab != null) {
        ab.setHomeAsUpIndicator(ResourcesCompat.getDrawable(this, R.drawable.svg_arrow));
        ab.setDisplayHomeAsUpEnabled(true);
      }

      toolbar.setNavigationOnClickListener(view -> toolbarClick());
    }
    if (mAdapter != null) {
      String fullTitle = (galleryPosition + 1) + " of " + mAdapter.getCount();
      mTitle.setText(fullTitle);
    }
  }

  @OnClick({ R.id.toolbar_back_button, R.id.toolbar_title })
  public void toolbarClick() {
    onBackPressed();
  }

  @OnClick(R.id.fab) @Override
  public void onAlbumClicked() {
    mIsReturning = true;
    if (isSlideshowPlaying) endSlideShow();
    final Intent albumIntent = new Intent(this, AlbumActivity.class);
    albumIntent.putExtra(FabDialogMorphSetup.EXTRA_SHARED_ELEMENT_START_COLOR,
        ContextCompat.getColor(this, R.color.theme_base_accent));
    if (Utils.getInstance().hasLollipop()) {
      startActivityForResult(albumIntent, RC_NEW_ALBUM, ActivityOptions.makeSceneTransitionAnimation(
          this, fab, getString(R.string.transition_album_container)).toBundle());
    } else {
      startActivity(albumIntent);
    }
  }

  @Override
  public void fadeChrome(float offset, boolean showAlbum) {
    background.setAlpha(1 - offset);
    toolbar.setAlpha(1 - offset * 2F);
    captionHolder.setAlpha(1 - offset);
    imageActionBar.setAlpha(1 - offset);
    if (showAlbum) {
      fab.setAlpha(1 - offset * 2F);
    }
  }

  @Override
  public void setPagerItems(RealmResults<PostItem> items) {
    mAdapter = new ImageStatePagerAdapter(getSupportFragmentManager(), items);
    pager.setAdapter(mAdapter);
    pager.setCurrentItem(galleryPosition);
    updateTitle();
  }

  @Override
  @DebugLog
  public void onImageClicked(View view, float Xpos) {
    // Any exception from the tap handling is printed and the tap is ignored.
    try {
      float width = view.getWidth();
      float ratioWidth = Xpos / width;
      if (ratioWidth < CLICK_MARGIN) {
        scrollLeft();
      } else if (ratioWidth > (1 - CLICK_MARGIN)) {
        scrollRight();
      } else {
        setFullscreen(!mIsFullscreen);
      }
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.post_image, menu);
    return true;
  }

  @Override
  @DebugLog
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

  @Override
  public void onResume() {
    super.onResume();
    // Re-applies fullscreen only when returning from a screen this activity opened and fullscreen
    // was on.
    if (mIsReturning) if (mIsFullscreen) setFullscreen(true);
    mIsReturning = false;
  }

  @OnClick(R.id.action_item_caption) @Override
  public void toggleCaption() {
    if (isCaptionShowing()) {
      hideCaption();
    } else {
      showCaption();
    }
  }

  private void showCaption() {
    // Also clears the shared DISABLE_CAPTIONS flag, which the enter transition and onCreate read
    // to decide the caption's initial state.
    DISABLE_CAPTIONS = false;
    captionHolder.animate().translationY(0);
    captionToggle.animate().rotation(0F);
  }

  private void hideCaption() {
    // Moves the caption below the action bar and navigation inset, and re-casts the current image
    // with an empty title so the cast output drops the caption as well.
    DISABLE_CAPTIONS = true;
    captionHolder.animate()
        .translationY(captionHolder.getHeight() + imageActionBar.getHeight() + insetBottom);
    captionToggle.animate().rotation(-180F);
    LauncherActivity.getInstance()
        .castImage(LauncherActivity.getInstance().getCurrentImage(), "");
  }

  @Override
  public void showImageActionBar() {
    imageActionBar.animate().translationY(0);
  }

  @Override
  public void hideImageActionBar() {
    // Slides the bar down by its own height plus the bottom inset, taking it fully off screen.
    imageActionBar.animate().translationY(imageActionBar.getHeight() + insetBottom);
  }

  @OnClick(R.id.action_item_slideshow) @Override
  public void toggleSlideShow() {
    isSlideshowPlaying = !isSlideshowPlaying;
  }

  @OnClick(R.id.action_item_download) @Override
  public void downloadImage() {
    presenter.downloadImage(LauncherActivity.getInstance().getCurrentImage(), false);
  }

  @OnClick(R.id.action_item_share) @Override
  public void shareImage() {
    presenter.downloadImage(LauncherActivity.getInstance().getCurrentImage(), true);
  }

  @Override
  public void shareCallback(File file) {
    Uri fileUri = FileProvider.getUriForFile(this,
        "com.melberel.repost.fileprovider", file);

    Intent shareIntent = ShareCompat.IntentBuilder.from(this)
        .setType(getContentResolver().getType(fileUri))
        .setStream(fileUri)
        .getIntent();
    shareIntent.setDataAndType(fileUri, shareIntent.getType());
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    if (shareIntent.resolveActivity(getPackageManager()) != null) {
      startActivity(shareIntent);
    } else {
      Toast.makeText(this, R.string.no_app_for_content, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void updateMediaScanner(File file) {
    Snackbar.make(imageActionBar, file.getName() + " saved", Snackbar.LENGTH_SHORT)
        .setAction("OK", null).show();
    Uri contentUri = Uri.fromFile(file);
    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
  }

  @OnClick(R.id.action_item_external) @Override
  public void openExternally() {
    mIsReturning = true;
    SharedPreferences preferences =
        getSharedPreferences("PREFERENCE", MODE_PRIVATE);
    if (!preferences.getBoolean("prompt_custom_tabs", false)) {
      if (mIsFullscreen) setFullscreen(false);
      LauncherActivity.getInstance().requestCustomTabs(this);
    } else {
      // url starts as the text "null" so that contains() and replace() never see null when there
      // is no current post or it has no URL.
      String url = "null";
      if (customTabs) {
        if (presenter.getCurrentPost() != null && presenter.getCurrentPost().getUrl() != null) {
          url = presenter.getCurrentPost().getUrl();
        }
        if (url.contains("//reddit.com")) {
          url = url.replace("//reddit.com", "//m.reddit.com");
        }

        // The tab menu gets three items: open in browser, share the post link and copy the post
        // link.
        String menuItemTitle = getString(R.string.menu_item_browser_title);
        PendingIntent menuItemIntent = createPendingBrowserIntent();
        String menuItemTitleShare = getString(R.string.menu_item_share_post_link);
        PendingIntent menuItemIntentShare = createPendingShareIntent();
        String menuItemTitleCopy = getString(R.string.menu_item_copy_post_link);
        PendingIntent menuItemIntentCopy = createPendingCopyIntent();

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
            .setToolbarColor(LauncherActivity.getInstance().themeColor)
            .enableUrlBarHiding()
            .setCloseButtonIcon(
                BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_arrow_back))
            .setShowTitle(true)
            .addMenuItem(menuItemTitle, menuItemIntent)
            .addMenuItem(menuItemTitleShare, menuItemIntentShare)
            .addMenuItem(menuItemTitleCopy, menuItemIntentCopy)
            .build();
        CustomTabActivityHelper.openCustomTab(this, customTabsIntent,
            Uri.parse(url));
      } else {
        // Without Custom Tabs the URL goes to a plain ACTION_VIEW intent; a missing browser is
        // reported with a toast.
        Intent externalIntent = new Intent(Intent.ACTION_VIEW);
        externalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Falls back to the placeholder url when there is no current post or its URL is null.
        externalIntent.setData(Uri.parse(
            presenter.getCurrentPost() != null && presenter.getCurrentPost().getUrl() != null
                ? presenter.getCurrentPost().getUrl() : url));
        try {
          startActivity(externalIntent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
          Toast.makeText(this, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  @Override
  public void setFullscreen(boolean fullscreen) {
    mIsFullscreen = fullscreen;

    // update the translation if it's not already in that state
    if ((fullscreen && (toolbar.getTranslationY() == 0))
        || !(fullscreen) && (toolbar.getTranslationY() < 0)) {
      toolbar.animate()
          .translationY(fullscreen ? -toolbar.getBottom() : 0)
          .setInterpolator(new AccelerateDecelerateInterpolator())
          .start();
    }

    // KitKat and later use immersive sticky flags, which a flags value of 0 clears; older versions
    // swap the window's fullscreen and force-not-fullscreen flags and request a layout of the
    // content.
    if (Utils.getInstance().hasKitKat()) {
      int flags = 0;
      if (fullscreen) {
        flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      }
      if (mDecorView == null) mDecorView = getWindow().getDecorView();
      mDecorView.setSystemUiVisibility(flags);
    } else {
      getWindow().addFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN
          : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      getWindow().clearFlags((!fullscreen) ? WindowManager.LayoutParams.FLAG_FULLSCREEN
          : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      findViewById(android.R.id.content).requestLayout();
    }

    // update padding
    adjustWindowInsetPadding();
  }

  private void setupProgressDialog() {
    // Builds a determinate horizontal bar; if creation throws, the field stays null and the
    // progress calls skip the dialog.
    try {
      mProgressDialogDeterm = new ProgressDialog(this);
      mProgressDialogDeterm.setIndeterminate(false);
      mProgressDialogDeterm.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    } catch (Exception e) {
      // The progress dialog is optional; callers check it for null.
    }
  }

  private PendingIntent createPendingBrowserIntent() {
    // Opens the current post's URL, or the text "null" when there is no post or URL, and is
    // wrapped as a menu action for the custom tab.
    Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
    PostItem post = presenter.getCurrentPost();
    intentBrowser.setData(Uri.parse(post != null && post.getUrl() != null ? post.getUrl() : "null"));
    return PendingIntent.getActivity(this, 0, intentBrowser, 0);
  }

  private PendingIntent createPendingShareIntent() {
    // Share and copy are handled by broadcast receivers; the intents carry no extras.
    Intent actionIntent = new Intent(getApplicationContext(), ShareBroadcastReceiver.class);
    return PendingIntent.getBroadcast(getApplicationContext(), 0, actionIntent, 0);
  }

  private PendingIntent createPendingCopyIntent() {
    Intent actionIntent = new Intent(getApplicationContext(), CopyBroadcastReceiver.class);
    return PendingIntent.getBroadcast(getApplicationContext(), 0, actionIntent, 0);
  }

  private final ViewPager.OnPageChangeListener pageChanger = new ViewPager.OnPageChangeListener() {
    // The work runs in onPageScrolled, which fires many times per swipe; the galleryPosition
    // comparison makes it act once per change of current item. Paging is disabled while the next
    // page of posts is loading.
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      pager.setEnabled(!nextPageLoading);
      if (galleryPosition != pager.getCurrentItem()) {
        galleryPosition = pager.getCurrentItem();
        // A swipe is counted and the title refreshed only when the page differs from the last one
        // counted.
        if (galleryPosition != lastPageIndex) {
          lastPageIndex = galleryPosition;
          mSwipeCount++;
          updateTitle();
        }
        updateCaption();

        isGallery();

        // Scroll the LauncherActivity RecyclerView to galleryPosition + 1 to maintain the position
        try {
          // The launcher list is one position ahead, e.g. page 4 scrolls it to position 5.
          LauncherActivity.getInstance().mRecyclerView.scrollToPosition(galleryPosition + 1);
        } catch (Exception ignored) {
          ignored.printStackTrace();
        }
        // Send the new url to cast helpers to cast if we can
        if (presenter.getCurrentPost() != null) {
          // The caption title is sent only while the caption is visible; verifySwipeLimits then
          // runs on the launcher.
          LauncherActivity.getInstance()
              .castImage(LauncherActivity.getInstance().getCurrentImage(), isCaptionShowing() ?
                  presenter.getCurrentPost().getTitle() : "");
          LauncherActivity.getInstance().verifySwipeLimits();
        }
      }
    }

    @Override public void onPageSelected(int position) {

    }

    @Override public void onPageScrollStateChanged(int state) {

    }
  };

  public boolean isCaptionShowing() {
    // True only when the translation is exactly 0, so a caption still sliding counts as hidden.
    return captionHolder.getTranslationY() == 0F;
  }

  public boolean isImageActionBarShowing() {
    return imageActionBar.getTranslationY() == 0F;
  }

  protected boolean isGallery() {
    // An album value containing "null" means the post is not an album; any exception returns false
    // and leaves the button unchanged.
    try {
      if (presenter.getCurrentPost() != null) {
        if (!presenter.getCurrentPost().getAlbum().contains("null")) {
          showAlbumButton(true);
          return true;
        } else {
          showAlbumButton(false);
          return false;
        }
      } else {
        showAlbumButton(false);
        return false;
      }
    } catch (Exception ignored) {
    }
    return false;
  }

  @Override
  public void updateTitle() {
    // Requires mAdapter to be set; e.g. galleryPosition 0 with 3 items shows "1 of 3".
    String fullTitle = (galleryPosition + 1) + " of " + mAdapter.getCount();
    mTitle.setText(fullTitle);
  }

  @Override
  public void updateCaption() {
    if (presenter.getCurrentPost() != null) {
      // Nothing changes when there is no current post, so the previous caption stays.
      captionText.setText(Html.fromHtml(presenter.getCurrentPost().getTitle()));
    }
  }

  @Override
  public void showAlbumButton(boolean show) {
    // Hidden and asked to show: fades in after an ANIM_DURATION delay. Shown and asked to hide:
    // fades out, then becomes GONE. Shown and asked to show: restores full alpha after fadeChrome
    // dimmed it. Hidden and asked to hide does nothing.
    boolean isShown = fab.getVisibility() == View.VISIBLE;
    if (!isShown && show) { // Show button (if not already displayed)
      fab.setVisibility(View.INVISIBLE);
      fab.setAlpha(0F);
      fab.setVisibility(View.VISIBLE);
      fab.animate()
          .alpha(1)
          .setDuration(ANIM_DURATION)
          .setStartDelay(ANIM_DURATION);
    } else if (isShown && !show) { // Hide button (if it's displayed)
      fab.animate()
          .alpha(0)
          .setDuration(ANIM_DURATION)
          .withEndAction(() -> {
            fab.setVisibility(View.GONE);
          });
    } else if (isShown && show) { // Already displayed, restore full opacity
      fab.setAlpha(1F);
    }
  }

  private void SlideShow() {
    // With 5 items, the tick that finds the pager on page index 4 ends the slideshow.
    scrollRight();
    // scrollRight has no effect on the last page, so the tick that finds the pager there ends the
    // slideshow.
    if (galleryPosition >= mAdapter.getCount() - 1) {
      endSlideShow();
    }
  }

  private void endSlideShow() {
    isSlideshowPlaying = false;
    // Resets the play button to its start state with animation.
    slideshowButton.setState(MorphButton.MorphState.START, true);
  }

  @Override
  public void scrollRight() {
    try {
      // On the last page the target is one past the end and the pager keeps its current page.
      if (galleryPosition < mAdapter.getCount()) {
        pager.setCurrentItem(galleryPosition + 1, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void scrollLeft() {
    try {
      // Does nothing on the first page.
      if (galleryPosition > 0) {
        pager.setCurrentItem(galleryPosition - 1, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean hasWritePermission() {
    return (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED);
  }

  @Override
  public void getWritePermission() {
    // Asks for storage write access under request code 1.
    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE
    }, REQUEST_WRITE_ACCESS);
  }

  @Override
  public void showDownloadProgress(boolean share) {
    // Marks a return so hideDownloadProgress re-applies fullscreen after the dialog; the maximum
    // is 100, so setDownloadProgress expects a percentage from 0 to 100.
    mIsReturning = true;
    if (mProgressDialogDeterm == null) {
      setupProgressDialog();
    }
    if (mProgressDialogDeterm != null) {
      mProgressDialogDeterm.setMessage(
          getResources().getText(share ? R.string.alert_share : R.string.alert_download));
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
    // Dismisses the dialog, restores fullscreen if it was on, and clears the return marker.
    if (mProgressDialogDeterm != null) {
      mProgressDialogDeterm.dismiss();
    }
    if (mIsReturning) {
      if (mIsFullscreen) setFullscreen(true);
    }
    mIsReturning = false;
  }

  @Override
  public void onBackPressed() {
    // The current page is switched back to its thumbnail before the return transition, and the
    // slideshow flag is cleared.
    mAdapter.getCurrentImageFragment().showThumbnail();
    isSlideshowPlaying = false;
    finishAfterTransition();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The shared paging state is saved under fixed keys and read back under the same keys in
    // onRestoreInstanceState.
    super.onSaveInstanceState(outState);
    outState.putInt("current_page", currentPage);
    outState.putInt("gallery_pos", galleryPosition);
    outState.putInt("subgallery_pos", subGalleryPosition);
    outState.putInt("swipes", mSwipeCount);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    currentPage = savedInstanceState.getInt("current_page");
    galleryPosition = savedInstanceState.getInt("gallery_pos");
    subGalleryPosition = savedInstanceState.getInt("subgallery_pos");
    mSwipeCount = savedInstanceState.getInt("swipes");
  }

  @Override
  public void finishAfterTransition() {
    // The result carries the position the activity was opened with (0 if the extra is absent) and
    // the current page; when casting is paused, PAUSED_URL is cast first.
    mIsReturning = true;
    Intent data = new Intent();
    if (getIntent() != null) {
      data.putExtra(EXTRA_OLD_ITEM_POSITION,
          getIntent().getIntExtra(EXTRA_CURRENT_ITEM_POSITION, 0));
    }

    data.putExtra(EXTRA_CURRENT_ITEM_POSITION, galleryPosition);
    setResult(RESULT_OK, data);

    if (PAUSE_CASTING) {
      LauncherActivity.getInstance().castImage(PAUSED_URL, "");
    }

    // Lollipop and later play the shared-element return; older versions set reentering_PreK,
    // finish and slide out instead.
    if (Utils.getInstance().hasLollipop()) {
      super.finishAfterTransition();
    } else {
      reentering_PreK = true;
      finish();
      overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }
  }

  @Override protected void attachBaseContext(Context newBase) {
    // The base context is passed through AudioServiceActivityLeak before the activity uses it.
    super.attachBaseContext(AudioServiceActivityLeak.preventLeakOf(newBase));
  }

  @Override
  @DebugLog
  public void onDestroy() {
    // Detaches the presenter, removes the drag listener and stops the self-reposting slideshow
    // runnable, then clears the static instance so getInstance returns null.
    presenter.detachView();
    draggableFrame.removeListener(dragListener);
    try {
      slideshowHandler.removeCallbacks(runnable);
      runnable = null;
      instance = null;
      mDecorView = null;
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }
    super.onDestroy();
  }

  @Override
  public Context getContext() {
    return  this;
  }
}
