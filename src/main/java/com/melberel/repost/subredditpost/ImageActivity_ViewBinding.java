/*
 * Binds ImageActivity's views and click handlers. The constructor looks up required views by id
 * under the source view and stores them in the activity's fields. It also wires eight clickable
 * views to activity methods through debouncing listeners, keeping each clickable view in a field
 * of its own. unbind nulls the activity's view fields and removes those listeners, and a second
 * unbind throws.
 */
package com.melberel.repost.subredditpost;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melberel.repost.R;
import com.melberel.repost.views.DragDismissFrameLayout;
import com.melberel.repost.views.PhotoViewPager;
import com.wnafee.vector.MorphButton;

public class ImageActivity_ViewBinding implements Unbinder {
  private ImageActivity target;

  /**
   * The clicked* fields are kept only so unbind can remove the listeners it set.
   */
  private View clickedToolbar;

  private View clickedTitle;

  private View clickedFab;

  private View clickedCaptionToggle;

  private View clickedSlideshow;

  private View clickedSave;

  private View clickedShare;

  private View clickedBrowser;

  @UiThread
  public ImageActivity_ViewBinding(ImageActivity target) {
    // Uses the window's decor view as root, so ids anywhere in the window are found. The content
    // view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageActivity_ViewBinding(final ImageActivity target, View source) {
    this.target = target;

    // One local view is reused for every clickable lookup: it is found first, cast into the field,
    // then given its listener.
    View view;
    target.draggableFrame = Utils.findRequiredViewAsType(source, R.id.draggable_frame, "field 'draggableFrame'", DragDismissFrameLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'toolbarClick'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    clickedToolbar = view;
    // The debouncing listener drops a click that comes before the main thread has run the reset
    // posted by the previous debounced click. A double tap therefore cannot call the method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarClick();
      }
    });
    // Both the toolbar and its title call toolbarClick, so a tap on either gives the same result.
    view = Utils.findRequiredView(source, R.id.toolbar_title, "field 'mTitle' and method 'toolbarClick'");
    target.mTitle = Utils.castView(view, R.id.toolbar_title, "field 'mTitle'", TextView.class);
    clickedTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarClick();
      }
    });
    target.captionText = Utils.findRequiredViewAsType(source, R.id.image_message_text, "field 'captionText'", TextView.class);
    // The background is kept as a plain View, with no type check.
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onAlbumClicked'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    clickedFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumClicked();
      }
    });
    target.captionHolder = Utils.findRequiredViewAsType(source, R.id.image_message_holder, "field 'captionHolder'", FrameLayout.class);
    target.imageActionBar = Utils.findRequiredViewAsType(source, R.id.image_action_bar, "field 'imageActionBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.action_item_caption, "field 'captionToggle' and method 'toggleCaption'");
    target.captionToggle = Utils.castView(view, R.id.action_item_caption, "field 'captionToggle'", ImageView.class);
    clickedCaptionToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleCaption();
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", PhotoViewPager.class);
    view = Utils.findRequiredView(source, R.id.action_item_slideshow, "field 'slideshowButton' and method 'toggleSlideShow'");
    target.slideshowButton = Utils.castView(view, R.id.action_item_slideshow, "field 'slideshowButton'", MorphButton.class);
    clickedSlideshow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleSlideShow();
      }
    });
    // Save, share and browser have no field on the activity, only a click method. unbind therefore
    // only removes their listeners.
    view = Utils.findRequiredView(source, R.id.action_item_save, "method 'downloadImage'");
    clickedSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_item_share, "method 'shareImage'");
    clickedShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_item_browser, "method 'openExternally'");
    clickedBrowser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openExternally();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageActivity target = this.target;
    // The target is dropped before any field is cleared, so a failure part-way still leaves this
    // binding detached from the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Eleven view fields are nulled. The click views must still be non-null below, which holds
    // because the constructor set all eight.
    target.draggableFrame = null;
    target.toolbar = null;
    target.mTitle = null;
    target.captionText = null;
    target.background = null;
    target.fab = null;
    target.captionHolder = null;
    target.imageActionBar = null;
    target.captionToggle = null;
    target.pager = null;
    target.slideshowButton = null;

    // Listeners are removed from the views so they no longer hold the activity through the
    // anonymous classes.
    clickedToolbar.setOnClickListener(null);
    clickedToolbar = null;
    clickedTitle.setOnClickListener(null);
    clickedTitle = null;
    clickedFab.setOnClickListener(null);
    clickedFab = null;
    clickedCaptionToggle.setOnClickListener(null);
    clickedCaptionToggle = null;
    clickedSlideshow.setOnClickListener(null);
    clickedSlideshow = null;
    clickedSave.setOnClickListener(null);
    clickedSave = null;
    clickedShare.setOnClickListener(null);
    clickedShare = null;
    clickedBrowser.setOnClickListener(null);
    clickedBrowser = null;
  }
}
