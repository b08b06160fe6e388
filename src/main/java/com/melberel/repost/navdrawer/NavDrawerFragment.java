/*
 * Builds the app's left navigation drawer as an expandable list of six fixed groups, the last two
 * filled from the subreddit and multireddit records in the default Realm, each sorted by position.
 * onCreate opens the Realm, registers this fragment as change listener on both queries and asks
 * the presenter to rebuild the frontpage multireddit. onCreateView then copies both result sets
 * into plain lists for the adapter. Clicks on the first four groups open dialogs or activities,
 * while child clicks write the chosen position into shared Constants fields and ask
 * LauncherActivity to reload its galleries. Dialog actions hand data work to the presenter, which
 * reports back through the progress dialog methods.
 */
package com.melberel.repost.navdrawer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melberel.repost.R;
import com.melberel.repost.about.About;
import com.melberel.repost.data.MultiredditItem;
import com.melberel.repost.data.SubredditItem;
import com.melberel.repost.login.LoginActivity;
import com.melberel.repost.settings.Settings;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Autocompletes;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.Parse;
import com.melberel.repost.util.TextUtils;
import com.melberel.repost.views.AnimatedExpandableListView;

import hugo.weaving.DebugLog;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.MultiReddit;

/**
 * Navigation drawer fragment backed by Realm; it refreshes the adapter's data whenever the sorted
 * subreddit or multireddit query changes.
 */
public class NavDrawerFragment extends Fragment implements NavDrawerMvpView, RealmChangeListener {

    private final String TAG = "NavFrag";
    /**
     * Shared instance returned by getInstance; onCreate replaces it with the instance the
     * framework actually created, and onDestroy clears it, so a call after destroy yields a new
     * fragment that has not been through onCreate.
     */
    private static NavDrawerFragment navDrawerFragment;
    private NavDrawerPresenter presenter;
    /**
     * Created lazily by setupProgressDialog on the first show or hide call, then reused for every
     * later import.
     */
    private ProgressDialog mProgressDialogInDeterm = null;
    /**
     * Filled by ButterKnife in onCreateView, so it is null before the view exists.
     */
    @BindView(R.id.leftDrawer) AnimatedExpandableListView mLeftDrawerList;
    private Realm realm;
    /**
     * Live query results kept as fields so the change listeners added in onCreate stay attached
     * and onChange can read the current contents again.
     */
    private RealmResults<SubredditItem> subredditList;
    private RealmResults<MultiredditItem> multiredditList;
    /**
     * Group labels; their order fixes the indices used by groupClickListener and by the
     * expandGroup calls in onCreateView.
     */
    private List<String> parentItems;
    private NavDrawerExpandableAdapter navDrawerAdapter;

    @DebugLog
    public static NavDrawerFragment getInstance() {
        // Creates a bare fragment only when none is stored; otherwise returns the stored one,
        // which onCreate may have set.
        if (navDrawerFragment == null) {
            navDrawerFragment = new NavDrawerFragment();
        }
        return navDrawerFragment;
    }

    @Override
    @DebugLog
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes getInstance return this framework-managed instance, so other classes reach the
        // fragment that actually has a view and presenter.
        navDrawerFragment = this;

        realm = Realm.getDefaultInstance();
        // Sorting by position ascending makes the drawer order follow the stored position values
        // rather than insertion order.
        subredditList = realm.where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING);
        // Any later change to this query calls onChange, which pushes the new rows into the
        // adapter.
        subredditList.addChangeListener(this);
        multiredditList = realm.where(MultiredditItem.class).findAllSorted("position", Sort.ASCENDING);
        multiredditList.addChangeListener(this);

        presenter = new NavDrawerPresenter();
        presenter.attachView(this);
        // Starts an asynchronous transaction that creates or refreshes the "frontpage"
        // multireddit; its commit changes multiredditList and so reaches the adapter through
        // onChange.
        presenter.updateFrontpage();
    }

    @Override
    @DebugLog
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_drawer, container, false);
        ButterKnife.bind(this, view);

        // The group labels must exist before the adapter is built from them.
        setParentGroups();

        // Snapshots of the current rows; later database changes reach the adapter only through
        // setData in onChange.
        ArrayList<SubredditItem> subList = new ArrayList<>(subredditList);
        ArrayList<MultiredditItem> multiList = new ArrayList<>(multiredditList);

        navDrawerAdapter = new NavDrawerExpandableAdapter(parentItems, subList, multiList);
        mLeftDrawerList.setDividerHeight(0);
        mLeftDrawerList.setGroupIndicator(null);
        mLeftDrawerList.setClickable(true);
        mLeftDrawerList.setAdapter(navDrawerAdapter);
        mLeftDrawerList.setOnGroupClickListener(groupClickListener);
        mLeftDrawerList.setOnChildClickListener(childClickListener);
        // Indices 4 and 5 are "Subreddits" and "Multireddits" in setParentGroups, so both lists
        // start open.
        mLeftDrawerList.expandGroup(4);
        mLeftDrawerList.expandGroup(5);
        ViewGroup.LayoutParams params = mLeftDrawerList.getLayoutParams();
        // Width comes from LauncherActivity, so its instance must already exist when this view is
        // created.
        params.width = LauncherActivity.getInstance().getDrawerWidth();
        mLeftDrawerList.setLayoutParams(params);

        // Clears the shared flag the presenter sets after imports, because the adapter was just
        // built from the current data.
        Constants.flag_update_nav_adapter = false;
        return view;
    }

    private void setParentGroups() {
        parentItems = new ArrayList<>();
        parentItems.add("Banner");
        parentItems.add("Settings");
        parentItems.add("About");
        parentItems.add("Add Subreddit");
        parentItems.add("Subreddits");
        parentItems.add("Multireddits");
    }

    @DebugLog
    public void addSubscriptions(ArrayList<String> subscriptions) {
        // The presenter is only created in onCreate, so a fragment obtained from getInstance
        // before then gets one here on demand.
        if (presenter == null) {
            presenter = new NavDrawerPresenter();
            presenter.attachView(this);
        }
        presenter.addSubscriptions(subscriptions);
    }

    @DebugLog
    public void addMultireddits(ArrayList<MultiReddit> multireddits) {
        // Same on-demand presenter setup as addSubscriptions, for calls arriving before onCreate.
        if (presenter == null) {
            presenter = new NavDrawerPresenter();
            presenter.attachView(this);
        }
        presenter.addMultireddits(multireddits);
    }

    @DebugLog
    private void showLoginDialog() {
        // The header takes the theme colour and the login text; the dialog cannot be cancelled by
        // tapping outside, only by its buttons.
        View view = LauncherActivity.getInstance().getLayoutInflater().inflate(R.layout.themed_dialog, null);
        TextView textView = view.findViewById(R.id.dialog_header);
        TextView subtext = view.findViewById(R.id.dialog_subtext);
        textView.setTextColor(LauncherActivity.getInstance().getThemeColor());
        textView.setText(R.string.login);
        subtext.setText(R.string.oauth_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.login, (dialog, which) -> {
                    try {
                        // Any exception or error while starting LoginActivity is printed and
                        // swallowed, so the drawer stays usable.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> { dialog.dismiss(); });
        AlertDialog dialog = builder.create();
        // Dialog buttons exist only after show(), so their colours are set afterwards.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(LauncherActivity.getInstance().getThemeColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(LauncherActivity.getInstance().themeColorAccent);
    }

    @DebugLog
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Shown when the user is already authorized: the positive button re-imports subscriptions,
        // and the negative one marks the user unauthorized and has LauncherActivity rebuild the
        // drawer.
        builder.setTitle(R.string.login_successful)
                .setCancelable(true)
                .setPositiveButton(R.string.resync, (dialog, which) -> {
                    try {
                        importSubreddits();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.logout, (dialog, which) -> {
                    LauncherActivity.getInstance().setAuthorizedUser(false);
                    dialog.dismiss();
                    LauncherActivity.getInstance().setupNavDrawer();
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(LauncherActivity.getInstance().themeColor);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(LauncherActivity.getInstance().themeColorAccent);
    }

    @DebugLog
    private void showImportDialog() {
        // Clearing the login flag first stops onResume from showing this dialog again on the next
        // resume.
        Constants.flag_user_logged_in = false;
        View view = LauncherActivity.getInstance().getLayoutInflater().inflate(R.layout.themed_dialog, null);
        TextView textView = view.findViewById(R.id.dialog_header);
        TextView subtext = view.findViewById(R.id.dialog_subtext);
        textView.setTextColor(LauncherActivity.getInstance().themeColor);
        textView.setText(R.string.login_successful);
        subtext.setText(R.string.import_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.import_btn, (dialog, which) -> {
                    // Import shows the progress dialog and starts fetching subscriptions.
                    importSubreddits();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Goes through getInstance, which after onCreate is this same fragment, to
                    // redraw the drawer when the import is declined.
                    getInstance().navDrawerAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(LauncherActivity.getInstance().themeColor);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(LauncherActivity.getInstance().themeColorAccent);
    }

    @DebugLog
    private void showSubredditInputDialog() {
        View view = LauncherActivity.getInstance().getLayoutInflater().inflate(R.layout.text_input, null);
        // Offers three routes: the keyboard Go action or Add stores the typed subreddit, View
        // browses it without storing, and Cancel just closes.
        AutoCompleteTextView urlTextView = view.findViewById(R.id.URL_input);
        // Dropdown autocomplete list
        ArrayAdapter<String> adapter = new ArrayAdapter<>(LauncherActivity.getInstance().getApplication(), R.layout.dropdown, Autocompletes.SUBREDDITS);
        urlTextView.setAdapter(adapter);
        urlTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                closeKeyboard();
                // Position -1 tells the presenter's addSubreddit to place the subreddit one past
                // the highest stored position.
                presenter.addSubreddit(new SubredditItem(-1, TextUtils.getInstance().parseDisplayName(v.getText().toString()), null, false));
            }
            // Returning false leaves the editor action unconsumed, so default handling still runs.
            return false;
        });
        // The keyboard is opened before the dialog is shown so the field can take input
        // immediately.
        openKeyboard();
        urlTextView.requestFocus();
        urlTextView.setTextColor(LauncherActivity.getInstance().themeColor);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.add, (dialog, which) -> {
                    closeKeyboard();
                    presenter.addSubreddit(new SubredditItem(-1, TextUtils.getInstance().parseDisplayName(urlTextView.getText().toString()), null, false));
                })
                .setNeutralButton(R.string.view, (dialog, which) -> {
                    closeKeyboard();
                    // View-only mode browses the formatted URL, sets it as both current and old
                    // base URL, and leaves the stored subreddit list unchanged.
                    Constants.viewOnly = true;
                    Constants.baseURL = TextUtils.getInstance().formatUrl(urlTextView.getText().toString());
                    Constants.baseURL_old = Constants.baseURL;
                    LauncherActivity.getInstance().refreshGalleries();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    closeKeyboard();
                } );
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(LauncherActivity.getInstance().themeColor);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(LauncherActivity.getInstance().themeColorAccent);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(LauncherActivity.getInstance().themeColorAccent);
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) LauncherActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than setting it, so openKeyboard and
        // closeKeyboard are expected to run as a pair.
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) LauncherActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @DebugLog
    private void importSubreddits() {
        // The progress dialog stays up until a presenter import callback calls hideProgressDialog.
        showProgressDialog(R.string.importing);
        Parse.getInstance().getSubs();
    }

    @DebugLog
    private boolean isUserLoggedIn() {
        return LauncherActivity.getInstance().authorizedUser;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the shared login flag is set, the user is offered an import; showImportDialog
        // clears the flag.
        if (Constants.flag_user_logged_in)
            showImportDialog();
    }

    @Override
    @DebugLog
    public void onDestroy() {
        super.onDestroy();
        // Closing the Realm ends the live queries, and detaching stops presenter callbacks from
        // reaching this fragment.
        realm.close();
        presenter.detachView();
        navDrawerFragment = null;
    }

    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(final ExpandableListView listView, final View header, int groupPosition, final long id) {
            // Groups 0 to 3 act as buttons and consume the click without expanding; later groups
            // fall through to manual expand or collapse.
            switch (groupPosition) {
                case 0: onBannerClicked(); return true;
                case 1: onSettingsClicked(); return true;
                case 2: onAboutClicked(); return true;
                case 3: onAddViewSubClicked(); return true;
            }

            if(mLeftDrawerList.isGroupExpanded(groupPosition))
                mLeftDrawerList.collapseGroup(groupPosition);
            else
                mLeftDrawerList.expandGroup(groupPosition);
            // Returning true stops the list's own toggle, which would otherwise undo the manual
            // one above.
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The chosen group and child are stored in shared Constants fields and the drawer is
            // redrawn.
            Constants.navGroupPosition = groupPosition;
            Constants.navChildPosition = childPosition;
            navDrawerAdapter.notifyDataSetChanged();

            // Resets sorting to the default and leaves view-only mode before LauncherActivity
            // reloads the galleries for the new selection.
            Constants.sortPosition = Constants.defaultSort;
            Constants.viewOnly = false;
            LauncherActivity.getInstance().refreshGalleries();
            return true;
        }
    };

    @Override
    public void onChange(Object element) {
        // Called for changes to either query; it does nothing until onCreateView has built the
        // adapter, then rebuilds both lists from the live results.
        if (navDrawerAdapter != null) {
            ArrayList<SubredditItem> subList = new ArrayList<>(subredditList);
            ArrayList<MultiredditItem> multiList = new ArrayList<>(multiredditList);
            navDrawerAdapter.setData(subList, multiList);
            navDrawerAdapter.notifyDataSetChanged();
            mLeftDrawerList.invalidate();
        }
    }

    @Override
    public void onBannerClicked() {
        // The banner opens the logout dialog for an authorized user and the login dialog
        // otherwise.
        if (isUserLoggedIn())
            showLogoutDialog();
        else {
            showLoginDialog();
        }
    }

    @Override
    public void onSettingsClicked() {
        startActivity(new Intent(getActivity(), Settings.class));
    }

    @Override
    public void onAboutClicked() {
        startActivity(new Intent(getActivity(), About.class));
    }

    @Override
    public void onAddViewSubClicked() {
        showSubredditInputDialog();
    }

    @Override
    @DebugLog
    public void showProgressDialog(int stringRes) {
        // The message is set on every call, so one dialog serves different tasks, for example
        // importing subscriptions and importing multireddits.
        if (mProgressDialogInDeterm == null) {
            setupProgressDialog();
        }
        mProgressDialogInDeterm.setMessage(LauncherActivity.getInstance().getResources().getString(stringRes));

        mProgressDialogInDeterm.show();
    }

    @Override
    @DebugLog
    public void hideProgressDialog() {
        // Creating the dialog here lets hide be called even before any show.
        if (mProgressDialogInDeterm == null) {
            setupProgressDialog();
        }

        mProgressDialogInDeterm.dismiss();
    }

    @DebugLog
    private void setupProgressDialog() {
        // Uses the LauncherActivity instance as context; exceptions during construction are
        // printed and leave the field unset.
        try {
            mProgressDialogInDeterm = new ProgressDialog(LauncherActivity.getInstance());
            mProgressDialogInDeterm.setIndeterminate(true);
            mProgressDialogInDeterm.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
