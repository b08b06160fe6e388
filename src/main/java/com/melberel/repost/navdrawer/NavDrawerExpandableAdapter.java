package com.melberel.repost.navdrawer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melberel.repost.R;
import com.melberel.repost.data.MultiredditItem;
import com.melberel.repost.data.SubredditItem;
import com.melberel.repost.sort.SortMultisActivity;
import com.melberel.repost.sort.SortSubsActivity;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.Utils;
import com.melberel.repost.views.AnimatedExpandableListView;
import com.wnafee.vector.compat.ResourcesCompat;

import java.util.List;
import java.util.Locale;

/****************************************************************************************
 * A custom adapter class to populate the data to navigation drawer
 ***************************************************************************************/

class NavDrawerExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    // layout view inflater
    private LayoutInflater mInflater;

    private List<String> parentItems;

    private List<SubredditItem> subredditChildren;
    private List<MultiredditItem> multiredditChildren;

    // Group positions of the subreddit and multireddit lists
    private static final int SUBREDDIT_POS = 4;
    private static final int MULTIREDDIT_POS = 5;

    NavDrawerExpandableAdapter(List<String> parents, List<SubredditItem> subredditChildren, List<MultiredditItem> multiredditChildren) {
        this.mInflater = (LayoutInflater) LauncherActivity.getInstance().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        this.parentItems = parents;
        this.subredditChildren = subredditChildren;
        this.multiredditChildren = multiredditChildren;
    }


    /**
     * Only swaps the list references and does not notify the view, so the caller must refresh the
     * list afterwards.
     */
    void setData(List<SubredditItem> subredditChildren, List<MultiredditItem> multiredditChildren) {
        this.subredditChildren = subredditChildren;
        this.multiredditChildren = multiredditChildren;
    }

    // Holds the views of a navigation drawer group row
    class ViewHolder {
        LinearLayout urlRow;        //category url layout

        RelativeLayout rowAccount;  //account layout
        ImageView accountImage;     //account image
        TextView accountText;       //account name

        LinearLayout menuItem;      //menu items layout
        ImageView menuImage;        //menu image
        TextView menuText;          //menu item

        RelativeLayout listHeader;  //row title layout
        TextView listHeaderText;    //row title text
        ImageView listHeaderImage;  //row title edit icon

        TextView txtTitle;          //row title
    }

    /**
     * Inflates a new row on every call and ignores convertView, so rows are never recycled; the
     * tag holder is set but not read back here.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.nav_row, null);

        final ViewHolder holder = new ViewHolder();

        // get all the ui component for the sub category layout
        holder.urlRow = rowView.findViewById(R.id.categoryLayout);

        // get all the ui component for the account layout
        holder.rowAccount = rowView.findViewById(R.id.accountLayout);
        holder.accountImage = rowView.findViewById(R.id.accountImage);
        holder.accountText = rowView.findViewById(R.id.accountText);

        // get all the ui component for the menu items layout
        holder.menuItem = rowView.findViewById(R.id.menuLayout);
        holder.menuText = rowView.findViewById(R.id.menuText);
        holder.menuImage = rowView.findViewById(R.id.menuImage);

        // get all the ui component for the list header layout
        holder.listHeader = rowView.findViewById(R.id.listHeader);
        holder.listHeaderText = rowView.findViewById(R.id.headerText);
        holder.listHeaderImage = rowView.findViewById(R.id.headerImage);

        // onclick to open the sort screen of the header's list
        holder.listHeaderImage.setOnClickListener(view -> {
            Intent intent;

            // Every group except SUBREDDIT_POS opens the multireddit sort screen, but the header
            // icon is only visible in groups 4 and 5.
            if (groupPosition == SUBREDDIT_POS) {
                intent = new Intent(LauncherActivity.getInstance(), SortSubsActivity.class);
            } else {
                intent = new Intent(LauncherActivity.getInstance(), SortMultisActivity.class);
            }

            LauncherActivity.getInstance().startActivity(intent);

            // The slide animation is applied only below Lollipop.
            if (!Utils.getInstance().hasLollipop()) {
                LauncherActivity.getInstance().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        holder.txtTitle = rowView.findViewById(R.id.row_title);

        rowView.setTag(holder);

        switch (groupPosition) {
            // Account row. The name is shown only for an authorized user whose name is not the
            // literal text "null"; otherwise the logged-out label is used.
            case 0:
                // account icon visibility
                holder.rowAccount.setVisibility(View.VISIBLE);
                //account name visibility
                if (LauncherActivity.getInstance().authorizedUser && !TextUtils.equals(Constants.userName, "null")) {
                    holder.accountText.setText(Constants.userName);
                } else {
                    holder.accountText.setText(R.string.logged_out);
                }

                // hide the other layouts
                holder.menuItem.setVisibility(View.GONE);
                holder.listHeader.setVisibility(View.GONE);
                holder.urlRow.setVisibility(View.GONE);

                break;

            // settings
            case 1:
                //account layout visibility
                holder.rowAccount.setVisibility(View.GONE);

                //menu image
                holder.menuImage.setImageDrawable(ResourcesCompat.getDrawable(LauncherActivity.getInstance(),
                        R.drawable.svg_settings));

                //menu text
                holder.menuText.setText(R.string.action_settings);

                // hide the other layouts
                holder.listHeader.setVisibility(View.GONE);
                holder.urlRow.setVisibility(View.GONE);

                break;

            // about
            case 2:
                // account layout visibility
                holder.rowAccount.setVisibility(View.GONE);

                // menu image
                holder.menuImage.setImageDrawable(ResourcesCompat.getDrawable(LauncherActivity.getInstance(),
                        R.drawable.svg_info));

                // menu text
                holder.menuText.setText(R.string.action_about);

                // hide the other layouts
                holder.listHeader.setVisibility(View.GONE);
                holder.urlRow.setVisibility(View.GONE);

                break;

            // add subreddit
            case 3:
                // account layout visibility
                holder.rowAccount.setVisibility(View.GONE);

                //menu image
                holder.menuImage.setImageDrawable(ResourcesCompat.getDrawable(LauncherActivity.getInstance(),
                        R.drawable.svg_add));

                //menu text
                holder.menuText.setText(R.string.add_subreddit);

                // hide the other layouts
                holder.listHeader.setVisibility(View.GONE);
                holder.urlRow.setVisibility(View.GONE);

                break;

            // The subreddit header is the only one given the top spacer background, which sets it
            // apart from the menu rows above it.
            case SUBREDDIT_POS: //subreddits

                //account icon visibility
                holder.rowAccount.setVisibility(View.GONE);

                //menu items visibility
                holder.menuItem.setVisibility(View.GONE);

                //row title text
                holder.listHeaderText.setText(R.string.subreddits);
                //set the header's top spacer background
                holder.listHeader.setBackground(LauncherActivity.getInstance().getResources()
                        .getDrawable(R.drawable.line_spacer_top));


                // hide the category layout
                holder.urlRow.setVisibility(View.GONE);
                break;

            case MULTIREDDIT_POS: //multireddits

                //account icon visibility
                holder.rowAccount.setVisibility(View.GONE);

                //menu items visibility
                holder.menuItem.setVisibility(View.GONE);

                //row title text
                holder.listHeaderText.setText(R.string.multireddits);

                // hide the category layout
                holder.urlRow.setVisibility(View.GONE);
                break;
            // Any group past 5 shows only the category row and leaves listHeader, menuItem and
            // rowAccount hidden.
            default:
                // hide the other layouts
                holder.rowAccount.setVisibility(View.GONE);
                holder.menuItem.setVisibility(View.GONE);
                holder.listHeader.setVisibility(View.GONE);
                break;
        }

        return rowView;
    }

    /**
     * Also inflates a new view on every call. Children exist only in groups 4 and 5; any other
     * group shows the literal title "null".
     */
    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.nav_sub_row, null);

        TextView txtTitle = rowView.findViewById(R.id.row_title);
        String title = "null";

        if (groupPosition == SUBREDDIT_POS) {
            // Titles are lowercased with Locale.US so the text does not change with the device
            // locale, for example the Turkish dotless i.
            title = subredditChildren.get(childPosition).getDisplayName().toLowerCase(Locale.US);
        } else if (groupPosition == MULTIREDDIT_POS) {
            title = multiredditChildren.get(childPosition).getDisplayName().toLowerCase(Locale.US);
        }

        txtTitle.setText(title);

        // default sub text color
        txtTitle.setTextColor(LauncherActivity.getInstance().getResources().getColor(R.color.black_eighty_seven));

        // highlight the active subreddit
        if (title.equalsIgnoreCase(Constants.activeSubreddit)) {
            txtTitle.setTextColor(LauncherActivity.getInstance().themeColor);
            txtTitle.setTypeface(null, Typeface.BOLD);
        }

        return rowView;
    }

    @Override
    public int getGroupCount() {
        return parentItems.size();
    }

    /**
     * The counts here must follow the same 4 and 5 indexes as getRealChildView, or child lookups
     * will go past the end of the list.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        int size = 0;
        if (groupPosition == SUBREDDIT_POS) {
            size = subredditChildren.size();
        } else if (groupPosition == MULTIREDDIT_POS) {
            size = multiredditChildren.size();
        }

        return size;
    }

    /**
     * These return null or zero, so callers cannot look items up by position or id; the views read
     * the lists directly.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * Returns false, which matches the constant zero ids above.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
