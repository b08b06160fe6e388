/*
 * Puts AlbumActivity's grid, container and loading bar into its fields, found in a given view
 * tree, and resolves its white colour once. unbind clears the three view fields and the link to
 * the activity.
 */
package com.melberel.repost.album;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melberel.repost.R;
import com.melberel.repost.views.GridRecyclerView;

/**
 * Binds AlbumActivity's grid, container, loading bar and white colour; every view is required.
 */
public class AlbumActivity_ViewBinding implements Unbinder {
  private AlbumActivity target;

  @UiThread
  public AlbumActivity_ViewBinding(AlbumActivity target) {
    // Looks in the whole window, so the activity's layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumActivity_ViewBinding(AlbumActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // quoted field name goes into that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", GridRecyclerView.class);
    target.albumContainer = Utils.findRequiredViewAsType(source, R.id.album_container, "field 'albumContainer'", FrameLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.empty, "field 'loading'", ProgressBar.class);

    Context context = source.getContext();
    // clrWhite is a plain int read from the view's context. unbind leaves it set.
    target.clrWhite = ContextCompat.getColor(context, R.color.solid_white);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumActivity target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.albumContainer = null;
    target.loading = null;
  }
}
