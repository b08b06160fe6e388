/*
 * Binds SortDrawerFragment.mRightDrawerList to the RecyclerView with id rightDrawer under the
 * given root, and throws at once if that view is missing or has another type; unbind sets the
 * field back to null.
 */
package com.melberel.repost.sortdrawer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melberel.repost.R;

public class SortDrawerFragment_ViewBinding implements Unbinder {
  private SortDrawerFragment target;

  @UiThread
  public SortDrawerFragment_ViewBinding(SortDrawerFragment target, View source) {
    this.target = target;

    target.mRightDrawerList = Utils.findRequiredViewAsType(source, R.id.rightDrawer, "field 'mRightDrawerList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SortDrawerFragment target = this.target;
    // The first unbind nulls target, so a second call fails here instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRightDrawerList = null;
  }
}
