/*
 * Binds one list row's views and resources onto a MyRecyclerAdapter.ViewHolder. The constructor
 * looks up four child views of the row by id and loads three colors and two drawables from the
 * row's context into the holder's fields. unbind later clears the view fields. The constructor
 * must finish before the holder reads any of these fields.
 */
package com.melberel.repost.subreddit;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melberel.repost.R;
import com.melberel.repost.views.SquareImageView;

public class MyRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyRecyclerAdapter.ViewHolder target;

  @UiThread
  public MyRecyclerAdapter$ViewHolder_ViewBinding(MyRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at once if the row layout lacks the id, and the message names the holder
    // field, so a layout change shows up when the row is created rather than when it is drawn.
    target.itemHolder = Utils.findRequiredViewAsType(source, R.id.list_item, "field 'itemHolder'", LinearLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.list_image, "field 'image'", SquareImageView.class);
    target.imageFlair = Utils.findRequiredViewAsType(source, R.id.image_flair, "field 'imageFlair'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    // Colors and drawables are resolved against the row's own context, so they follow that
    // context's theme and resources.
    Context context = source.getContext();
    target.bgMatLight = ContextCompat.getColor(context, R.color.background_m_light);
    target.bgMatDark = ContextCompat.getColor(context, R.color.background_m_dark);
    target.clrBlack87 = ContextCompat.getColor(context, R.color.black_eighty_seven);
    target.albumFlair = ContextCompat.getDrawable(context, R.drawable.ic_photo_album_white_36dp);
    target.gifFlair = ContextCompat.getDrawable(context, R.drawable.ic_gif_white_36dp_inverted);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRecyclerAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of passing silently. The target reference is dropped before
    // the fields are cleared, so the binding holds no link to the holder afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are nulled. The color ints and drawables stay on the holder.
    target.itemHolder = null;
    target.image = null;
    target.imageFlair = null;
    target.text = null;
  }
}
