/*
 * Feeds the album grid from Realm results, loading each cell with Ion and opening the album viewer
 * on a tap. Binding stores the link as the cell's tag and, on Lollipop and later, as its
 * transition name. A tap writes the cell's position into Constants and then starts
 * AlbumImageActivity from the static AlbumActivity instance, with a shared-element transition
 * where supported.
 */
package com.melberel.repost.album;

import android.app.ActivityOptions;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;
import com.melberel.repost.R;
import com.melberel.repost.albumdetails.AlbumImageActivity;
import com.melberel.repost.data.AlbumItem;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.Utils;
import com.melberel.repost.views.SquareImageView;

import io.realm.RealmResults;

/**
 * The album grid: one square cell per AlbumItem. The image link is each cell's tag and transition
 * name, which AlbumActivity and AlbumItemFragment use to pair the shared element.
 */
class MySubRecyclerAdapter extends RecyclerView.Adapter<MySubRecyclerAdapter.ViewHolder> {
    /**
     * Read at every bind and count; the adapter keeps no copy of its own.
     */
    private RealmResults<AlbumItem> items;

    MySubRecyclerAdapter(RealmResults<AlbumItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SquareImageView image = new SquareImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String link = items.get(position).getImage();
        if (Utils.getInstance().hasLollipop())
            holder.image.setTransitionName(link);
        holder.image.setTag(link);
        // Videos show the still imgur keeps for them, e.g. "x/abc.gifv" gives "x/abch.jpg".
        String url = link;
        // Both markers contain a dot, so the last dot is always found. The > 0 check only excludes
        // a link whose last dot is its first character, which keeps its own URL.
        if ((link.contains(".gifv") || link.contains(".mp4")) && link.lastIndexOf('.') > 0)
            url = link.substring(0, link.lastIndexOf('.')) + "h.jpg";
        // GIFs show a still frame only, faded in over the placeholder while they load.
        Ion.with(holder.image)
                .animateGif(AnimateGifMode.NO_ANIMATE)
                .fadeIn(true)
                .placeholder(R.drawable.light_background_alpha80)
                .load(url);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final SquareImageView image;

        ViewHolder(SquareImageView image) {
            super(image);
            this.image = image;
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The album viewer opens on this image and remembers it as its start image.
            Constants.subGalleryStartPosition = getLayoutPosition();
            // getLayoutPosition is the position as laid out now, so it matches the cell the user
            // tapped.
            Constants.subGalleryPosition = getLayoutPosition();
            // The viewer starts from AlbumActivity's static instance, not the view's context, so
            // that instance must be set when a cell is clicked.
            AlbumActivity activity = AlbumActivity.getInstance();
            Intent intent = new Intent(activity, AlbumImageActivity.class);
            if (Utils.getInstance().hasLollipop()) {
                // The transition name is the link set in onBindViewHolder, so it pairs with the
                // album page's thumbnail.
                activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                        activity, image, image.getTransitionName()).toBundle());
            } else {
                activity.startActivity(intent);
            }
        }
    }
}
