/*
 * Finds LauncherActivity's views under a root view and stores them in the activity's fields, reads
 * three colors from resources, and sends clicks on both the toolbar and its title view to
 * toolbarClick. Every lookup is required, so a missing id or a view of the wrong type throws
 * during construction. unbind nulls each view field and removes both click listeners, and it
 * throws if called a second time. The color ints stay as they were set.
 */
package com.melberel.repost.subreddit;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melberel.repost.R;
import com.melberel.repost.views.GridRecyclerView;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  /**
   * These references are kept because unbind nulls the activity's own view fields before it
   * removes the listeners.
   */
  private View toolbarView;
  private View toolbarTitleView;

  @UiThread
  public LauncherActivity_ViewBinding(LauncherActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's content are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LauncherActivity_ViewBinding(final LauncherActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'toolbarClick'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    toolbarView = view;
    // The debouncing listener drops a click that comes too soon after another, so quick repeat
    // taps run toolbarClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarClick();
      }
    });
    // The title is its own clickable view, so it gets the same handler and a tap on the title text
    // acts like a tap on the toolbar.
    view = Utils.findRequiredView(source, R.id.toolbar_title, "field 'mTitle' and method 'toolbarClick'");
    target.mTitle = Utils.castView(view, R.id.toolbar_title, "field 'mTitle'", TextView.class);
    toolbarTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toolbarClick();
      }
    });
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", FrameLayout.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", GridRecyclerView.class);
    target.navDrawerHolder = Utils.findRequiredViewAsType(source, R.id.leftDrawerHolder, "field 'navDrawerHolder'", FrameLayout.class);
    target.sortDrawerHolder = Utils.findRequiredViewAsType(source, R.id.rightDrawerHolder, "field 'sortDrawerHolder'", FrameLayout.class);

    // Colors are resolved once from the root's context at bind time and stored as plain ints.
    Context context = source.getContext();
    target.bgDark = ContextCompat.getColor(context, R.color.background_dark);
    target.bgLight = ContextCompat.getColor(context, R.color.background_light);
    target.clrBlack54 = ContextCompat.getColor(context, R.color.black_fifty_four);
  }

  @Override
  @CallSuper
  public void unbind() {
    LauncherActivity target = this.target;
    // The first unbind nulls target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mTitle = null;
    target.mDrawerLayout = null;
    target.contentLayout = null;
    target.emptyText = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.navDrawerHolder = null;
    target.sortDrawerHolder = null;

    // Listeners are cleared through the saved references, since the activity fields above are
    // already null.
    toolbarView.setOnClickListener(null);
    toolbarView = null;
    toolbarTitleView.setOnClickListener(null);
    toolbarTitleView = null;
  }
}
