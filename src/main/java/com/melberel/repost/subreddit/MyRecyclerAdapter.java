/*
 * Feeds a RecyclerView from Realm results of posts, one tile per post with an image, a title and a
 * small flair icon. onBindViewHolder picks an image URL and loads it with Ion. It then styles the
 * tile from Constants.theme_text_bg and the "pref_thumb_bg" preference. For theme values
 * containing "Color", the load callback asks the holder to recolor the tile from a palette of the
 * loaded bitmap, using the one PaletteManager the adapter shares across all holders. Tapping a
 * tile stores its position in Constants and opens ImageActivity.
 */
package com.melberel.repost.subreddit;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.melberel.repost.R;
import com.melberel.repost.data.PostItem;
import com.melberel.repost.subredditpost.ImageActivity;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.PaletteManager;
import com.melberel.repost.util.Utils;
import com.melberel.repost.views.SquareImageView;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

import io.realm.RealmResults;

import java.util.Locale;

class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {
    /**
     * Live Realm results: the item count and every bound position are read straight from this
     * list.
     */
    private RealmResults<PostItem> items;
    private LauncherActivity activity;
    private PaletteManager paletteManager;

    MyRecyclerAdapter(LauncherActivity activity, RealmResults<PostItem> items){
        // A single PaletteManager is created per adapter and passed to every holder's
        // updatePalette.
        paletteManager = new PaletteManager();
        this.items = items;
        this.activity = activity;
    }

    @Override
    public MyRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vert_full, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PostItem item = items.get(position);
        // The post id serves as both transition name and tag. ImageActivity can then find the same
        // image view for the shared-element transition started in onClick.
        if(Utils.getInstance().hasLollipop())
            holder.image.setTransitionName(item.getId());
        holder.image.setTag(item.getId());
        holder.text.setText(Html.fromHtml(item.getTitle()));

        // Example: an image ending in "abc.jpg" makes showThumb false, so the full image is
        // loaded. An image ending in ".gifv", or one with no known extension, loads the thumbnail
        // instead.
        String url = showThumb(item.getImage()) ? item.getThumb() : item.getImage();
        // When the chosen URL is the network stub and the gif link is a .gifv, a still frame name
        // is built from it. Example: "abc.gifv" becomes "abch.jpg".
        if(TextUtils.equals(url, Constants.NETWORK_STUB_IMAGE) && item.getGif().contains(".gifv"))
            url = item.getGif().substring(0, item.getGif().indexOf(".gifv")) + "h.jpg";

        // Gifs are shown without animation, as a still, with the placeholder showing until the
        // load finishes. The callback runs when the load completes and does not look at the error
        // argument.
        Ion.with(holder.image)
                .animateGif(AnimateGifMode.NO_ANIMATE)
                .fadeIn(true)
                .placeholder(R.drawable.light_background_alpha80)
                .load(url)
                .setCallback((e, result) -> {
                    if(Constants.theme_text_bg.contains("Color"))
                        holder.updatePalette(paletteManager);
                });

        // The flair is cleared first because holders are recycled. With fewer than six items the
        // flair block below is skipped, so the flair keeps this empty drawable and whatever
        // visibility the recycled holder had.
        holder.imageFlair.setImageDrawable(null);
        String thumbBackground = PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_thumb_bg", "Light");
        // Only "White" and "Black" set colors here. Any other value, such as the "Color" themes,
        // keeps the recycled holder's previous colors until updatePalette recolors the tile.
        switch (Constants.theme_text_bg){
            case "White":
                holder.itemHolder.setBackgroundColor(holder.bgMatLight);
                holder.text.setTextColor(holder.clrBlack87);
                break;
            case "Black":
                holder.itemHolder.setBackgroundColor(holder.bgMatDark);
                holder.text.setTextColor(holder.bgMatLight);
                break;
        }
        // Runs after the theme switch, so a thumb background containing "dark" in any case always
        // gets light text, even under "White".
        if(thumbBackground.toLowerCase().contains("dark"))
            holder.text.setTextColor(holder.bgMatLight);
        try {
            if(items.size() >= 6) {
                // The album test wins over the gif test. A post whose album contains "/a/" shows
                // the album icon even if its gif ends in ".mp4". Any exception, such as a null
                // album or gif string, is swallowed, leaving the flair cleared.
                if ( items.get(position).getAlbum().contains("/a/")) {
                    holder.imageFlair.setVisibility(View.VISIBLE);
                    holder.imageFlair.setImageDrawable(holder.albumFlair);
                }else if(items.get(position).getGif().toLowerCase(Locale.US).contains(".gif") || items.get(position).getGif().toLowerCase(Locale.US).contains(".mp4")){
                    holder.imageFlair.setVisibility(View.VISIBLE);
                    holder.imageFlair.setImageDrawable(holder.gifFlair);
                }else {
                    holder.imageFlair.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
        // Set both ways, so a recycled holder shows its text again once the flag is back on.
        holder.text.setVisibility(Constants.show_thumb_text ? View.VISIBLE : View.GONE);
    }

    /**
     * && binds tighter than ||. The result is true when the URL has none of .jpg/.png/.gif/.jpeg,
     * or when it contains .gifv. Example: "x.gifv" contains ".gif", so the first part is false,
     * but the .gifv test makes the result true.
     */
    private boolean showThumb(String url){
        return !url.contains(".jpg") && !url.contains(".png") && !url.contains(".gif") && !url.contains(".jpeg") || url.contains(".gifv");
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the low 24 RGB bits and replaces the top byte with alpha. Example: color 0xFF336699
     * with alpha 90 gives 0x5A336699. alpha is assumed to be within 0–255.
     */
    private static int setColorAlpha(int color, int alpha) {
        return (alpha << 24) | (0x00ffffff & color);
    }

    /**
     * A non-static inner class, so it can reach the adapter's activity for the click handling and
     * the ripple color.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.list_image)
        SquareImageView image;
        @BindView(R.id.text)
        TextView text;
        @BindView(R.id.image_flair)
        ImageView imageFlair;
        @BindView(R.id.list_item)
        LinearLayout itemHolder;

        /**
         * These resource values are filled in by the view binding when ButterKnife.bind runs in
         * the constructor.
         */
        @BindColor(R.color.background_m_light) int bgMatLight;
        @BindColor(R.color.background_m_dark) int bgMatDark;
        @BindColor(R.color.black_eighty_seven) int clrBlack87;
        @BindDrawable(R.drawable.ic_photo_album_white_36dp)Drawable albumFlair;
        @BindDrawable(R.drawable.ic_gif_white_36dp_inverted)Drawable gifFlair;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The holder itself handles taps on the whole row.
            itemView.setOnClickListener(this);

            // A single empty state set matches every state, so the ripple always uses the
            // activity's theme color. setForeground on a LinearLayout needs API 23, which explains
            // the Marshmallow check. Failures here are only logged, and the row then has no
            // ripple.
            try {
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{new int[]{}},
                        new int[]{activity.themeColor}
                );
                if(Utils.getInstance().hasMarshmallow())
                itemHolder.setForeground(new RippleDrawable(colorStateList, null, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while the next page is loading.
            if (Constants.nextPageLoading)
                return;
            activity.mIsReentering = false;
            // Start and gallery position both take this row's layout position. ImageActivity
            // receives no extras, so these statics carry the choice.
            Constants.startPosition = getLayoutPosition();
            Constants.galleryPosition = getLayoutPosition();
            // The swipe counter is incremented before the new activity starts.
            Constants.mSwipeCount++;
            // Casts the activity's current image and title, as reported by the activity, not this
            // tile's item directly.
            activity.castImage(activity.getCurrentImage(), activity.getCurrentTitle());
            Intent intent = new Intent();
            intent.setClass(activity, ImageActivity.class);

            // The shared-element pair uses the transition name set in onBindViewHolder, so the
            // image animates into ImageActivity. Below Lollipop the activity opens without the
            // transition.
            if(Utils.getInstance().hasLollipop()) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                        new Pair<>(image, image.getTransitionName()));
                activity.startActivity(intent, options.toBundle());
            } else {
                activity.startActivity(intent);
            }
        }

        /**
         * Looks up a palette keyed by the bitmap info's string for the image's current bitmap. The
         * callback picks a swatch by substrings of theme_text_bg. For example, a value containing
         * "Muted" and "Light" gets the light muted swatch, and one containing neither gets the
         * vibrant swatch. A missing swatch throws inside the callback, the exception is swallowed,
         * and the tile keeps its colors.
         */
        void updatePalette(PaletteManager paletteManager){
            try {
                paletteManager.getPalette(Ion.with(image).getBitmapInfo().toString(), Ion.with(image).getBitmap(), palette -> {
                    try {
                        Palette.Swatch swatch;
                        if (Constants.theme_text_bg.contains("Muted")) {
                            if (Constants.theme_text_bg.contains("Light"))
                                swatch = palette.getLightMutedSwatch();
                            else if (Constants.theme_text_bg.contains("Dark"))
                                swatch = palette.getDarkMutedSwatch();
                            else
                                swatch = palette.getMutedSwatch();
                        } else {
                            if (Constants.theme_text_bg.contains("Light"))
                                swatch = palette.getLightVibrantSwatch();
                            else if (Constants.theme_text_bg.contains("Dark"))
                                swatch = palette.getDarkVibrantSwatch();
                            else
                                swatch = palette.getVibrantSwatch();
                        }
                        int rgb = swatch.getRgb();

                        itemHolder.setBackgroundColor(rgb);
                        text.setTextColor(swatch.getTitleTextColor());
                        // The flair is tinted with the swatch color at alpha 90 out of 255.
                        imageFlair.setColorFilter(setColorAlpha(rgb, 90));
                    } catch (Exception ignored) {
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

}
