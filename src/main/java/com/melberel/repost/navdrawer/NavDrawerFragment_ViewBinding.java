/*
 * Binds the fragment's drawer list for ButterKnife: the constructor finds R.id.leftDrawer in the
 * inflated view as an AnimatedExpandableListView, and unbind clears the field.
 */
package com.melberel.repost.navdrawer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melberel.repost.R;
import com.melberel.repost.views.AnimatedExpandableListView;

public class NavDrawerFragment_ViewBinding implements Unbinder {
  private NavDrawerFragment target;

  @UiThread
  public NavDrawerFragment_ViewBinding(NavDrawerFragment target, View source) {
    this.target = target;

    target.mLeftDrawerList = Utils.findRequiredViewAsType(source, R.id.leftDrawer, "field 'mLeftDrawerList'", AnimatedExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavDrawerFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftDrawerList = null;
  }
}
