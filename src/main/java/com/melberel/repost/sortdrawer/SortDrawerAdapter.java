/*
 * Shows the sort options in a RecyclerView. The chosen index lives in the static
 * Constants.sortPosition, which binding reads and a click writes. A click stores the row's adapter
 * position, rebinds every row so the old highlight clears, and then asks the LauncherActivity
 * singleton to update its sort filter.
 */
package com.melberel.repost.sortdrawer;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberel.repost.R;
import com.melberel.repost.data.SortItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;

import java.util.ArrayList;

/**
 * One row per sort; the row at Constants.sortPosition is shown bold in the theme colour, and a
 * tap makes that row the active sort and has the launcher reload.
 */
class SortDrawerAdapter extends RecyclerView.Adapter<SortDrawerAdapter.ViewHolder> {

    /**
     * Kept by reference, so a caller's later change to this list shows after the next notify.
     */
    private ArrayList<SortItem> items;

    SortDrawerAdapter(ArrayList<SortItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_drawer_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(items.get(position).getName());
        // Both branches set colour and typeface, because a recycled holder keeps the styling of
        // the row it last showed.
        if (position == Constants.sortPosition) {
            holder.name.setTextColor(LauncherActivity.getInstance().themeColor);
            holder.name.setTypeface(null, Typeface.BOLD);
        } else {
            holder.name.setTextColor(ContextCompat.getColor(holder.name.getContext(), R.color.black_eighty_seven));
            holder.name.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sort_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Written before the rebind so that onBindViewHolder compares each row against the new
            // index.
            Constants.sortPosition = getAdapterPosition();
            // A full rebind is needed because both the old and the new highlighted rows change.
            notifyDataSetChanged();
            LauncherActivity.getInstance().updateSortFilter();
        }
    }
}
