/*
 * Binds the five view fields of an AlbumItemFragment to views found under a root view, and clears
 * them again in unbind. No click handlers are set, so unbind only nulls fields. Unlike the
 * activity binding, this class has no single-argument constructor, so the caller must supply the
 * root view.
 */
package com.melberel.repost.albumdetails;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melberel.repost.R;

public class AlbumItemFragment_ViewBinding implements Unbinder {
  private AlbumItemFragment target;

  @UiThread
  public AlbumItemFragment_ViewBinding(AlbumItemFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view is not of the
    // expected type, so the layout must contain all five ids.
    target.imageThumb = Utils.findRequiredViewAsType(source, R.id.pager_thumb, "field 'imageThumb'", ImageView.class);
    target.imageFull = Utils.findRequiredViewAsType(source, R.id.pager_image_full, "field 'imageFull'", SubsamplingScaleImageView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.loading, "field 'spinner'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.pager_video, "field 'videoView'", VideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumItemFragment target = this.target;
    // Calling unbind twice throws here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageThumb = null;
    target.imageFull = null;
    target.spinner = null;
    target.progressBar = null;
    target.videoView = null;
  }
}
