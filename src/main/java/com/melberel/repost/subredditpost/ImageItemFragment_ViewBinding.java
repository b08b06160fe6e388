/*
 * Binds and releases ImageItemFragment's five view fields. The constructor looks up each id in the
 * inflated layout and assigns the view to its field, and unbind sets the fields back to null. This
 * object is the Unbinder the fragment keeps and calls in onDestroyView.
 */
package com.melberel.repost.subredditpost;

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

public class ImageItemFragment_ViewBinding implements Unbinder {
  private ImageItemFragment target;

  @UiThread
  public ImageItemFragment_ViewBinding(ImageItemFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or has the wrong view type, so a layout
    // mismatch fails when binding rather than later.
    target.imageThumb = Utils.findRequiredViewAsType(source, R.id.pager_thumb, "field 'imageThumb'", ImageView.class);
    target.imageFull = Utils.findRequiredViewAsType(source, R.id.pager_image_full, "field 'imageFull'", SubsamplingScaleImageView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.loading, "field 'spinner'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.pager_video, "field 'videoView'", VideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageItemFragment target = this.target;
    // Clearing target on the first call makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageThumb = null;
    target.imageFull = null;
    target.spinner = null;
    target.progressBar = null;
    target.videoView = null;
  }
}
