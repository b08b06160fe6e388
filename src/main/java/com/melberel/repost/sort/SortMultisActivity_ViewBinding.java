/*
 * Connects the sort screen to its views. One constructor binds against the window's decor view;
 * the other finds the list view and reads the theme colour from resources. Unbind releases the
 * list reference.
 */
package com.melberel.repost.sort;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melberel.repost.R;
import com.melberel.repost.views.GridRecyclerView;

public class SortMultisActivity_ViewBinding implements Unbinder {
  private SortMultisActivity target;

  @UiThread
  public SortMultisActivity_ViewBinding(SortMultisActivity target) {
    // Binding to the decor view searches the whole activity layout, so this must run after the
    // content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SortMultisActivity_ViewBinding(SortMultisActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", GridRecyclerView.class);
    // The colour is copied once as a plain int, so unbind has nothing to clear for it.
    target.themeColor = ContextCompat.getColor(source.getContext(), R.color.theme_base);
  }

  @Override
  @CallSuper
  public void unbind() {
    SortMultisActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
