/*
 * Connects a sort-list row's holder to its views. The constructor finds the delete icon, the title
 * text and the drag handle inside the row, checks each one's type and stores it on the holder;
 * unbind clears all three.
 */
package com.melberel.repost.sort;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melberel.repost.R;

public class SortMultisActivity$MultiRedditAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SortMultisActivity.MultiRedditAdapter.ViewHolder target;

  @UiThread
  public SortMultisActivity$MultiRedditAdapter$ViewHolder_ViewBinding(SortMultisActivity.MultiRedditAdapter.ViewHolder target, View source) {
    // The holder is kept so that unbind can clear the same fields later.
    this.target = target;

    target.btn_Delete = Utils.findRequiredViewAsType(source, R.id.row_delete, "field 'btn_Delete'", ImageView.class);
    target.btn_Url = Utils.findRequiredViewAsType(source, R.id.row_title, "field 'btn_Url'", TextView.class);
    target.btn_Handle = Utils.findRequiredViewAsType(source, R.id.drag_handle, "field 'btn_Handle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SortMultisActivity.MultiRedditAdapter.ViewHolder target = this.target;
    // Calling unbind twice finds the target already null and throws, rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_Delete = null;
    target.btn_Url = null;
    target.btn_Handle = null;
  }
}
