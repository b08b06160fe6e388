/*
 * Binds an AlbumImageActivity's view fields to views in its layout and wires their click handlers,
 * then undoes both in unbind. The constructor finds each required id under the source view, casts
 * it, and stores it on the activity. For clickable ids it also keeps the view in a private field
 * so that unbind can later clear its listener. Each listener is a debouncing listener that
 * forwards to one activity method. unbind may be called only once, and afterwards the activity's
 * bound fields are null.
 */
package com.melberel.repost.albumdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

public class AlbumImageActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as released.
   */
  private AlbumImageActivity target;

  /**
   * These views received a click listener and are kept only so that unbind can remove it.
   */
  private View toolbarClickTarget;

  private View titleClickTarget;

  private View captionToggleClickTarget;

  private View slideshowClickTarget;

  private View browserClickTarget;

  private View saveClickTarget;

  private View shareClickTarget;

  @UiThread
  public AlbumImageActivity_ViewBinding(AlbumImageActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumImageActivity_ViewBinding(final AlbumImageActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent or the view has the wrong type, and the quoted
    // text names the field in the error.
    target.draggableFrame = Utils.findRequiredViewAsType(source, R.id.draggable_frame, "field 'draggableFrame'", DragDismissFrameLayout.class);
    // The toolbar is looked up once and serves as both a bound field and a click source.
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'toolbarClick'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    toolbarClickTarget = view;
    // Further clicks on debounced views are ignored until the current click has been handled, so
    // rapid taps run the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarClick();
      }
    });
    // The title also calls toolbarClick, so tapping either the toolbar or its title triggers the
    // same action.
    view = Utils.findRequiredView(source, R.id.toolbar_title, "field 'mTitle' and method 'toolbarClick'");
    target.mTitle = Utils.castView(view, R.id.toolbar_title, "field 'mTitle'", TextView.class);
    titleClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarClick();
      }
    });
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", PhotoViewPager.class);
    target.imageActionBar = Utils.findRequiredViewAsType(source, R.id.image_action_bar, "field 'imageActionBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.action_item_caption, "field 'captionToggle' and method 'toggleCaption'");
    target.captionToggle = Utils.castView(view, R.id.action_item_caption, "field 'captionToggle'", ImageView.class);
    captionToggleClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleCaption();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_item_slideshow, "field 'slideshowButton' and method 'toggleSlideShow'");
    target.slideshowButton = Utils.castView(view, R.id.action_item_slideshow, "field 'slideshowButton'", MorphButton.class);
    slideshowClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleSlideShow();
      }
    });
    target.captionHolder = Utils.findRequiredViewAsType(source, R.id.image_message_holder, "field 'captionHolder'", FrameLayout.class);
    target.captionText = Utils.findRequiredViewAsType(source, R.id.image_message_text, "field 'captionText'", TextView.class);
    // The browser, save and share buttons are bound only for clicks; the activity holds no field
    // for them.
    view = Utils.findRequiredView(source, R.id.action_item_browser, "method 'openExternally'");
    browserClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openExternally();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_item_save, "method 'downloadImage'");
    saveClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_item_share, "method 'shareImage'");
    shareClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareImage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumImageActivity target = this.target;
    // A second unbind throws here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to the views.
    target.draggableFrame = null;
    target.toolbar = null;
    target.mTitle = null;
    target.background = null;
    target.pager = null;
    target.imageActionBar = null;
    target.captionToggle = null;
    target.slideshowButton = null;
    target.captionHolder = null;
    target.captionText = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which capture
    // the activity.
    toolbarClickTarget.setOnClickListener(null);
    toolbarClickTarget = null;
    titleClickTarget.setOnClickListener(null);
    titleClickTarget = null;
    captionToggleClickTarget.setOnClickListener(null);
    captionToggleClickTarget = null;
    slideshowClickTarget.setOnClickListener(null);
    slideshowClickTarget = null;
    browserClickTarget.setOnClickListener(null);
    browserClickTarget = null;
    saveClickTarget.setOnClickListener(null);
    saveClickTarget = null;
    shareClickTarget.setOnClickListener(null);
    shareClickTarget = null;
  }
}
