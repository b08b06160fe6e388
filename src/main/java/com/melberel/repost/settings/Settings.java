/*
 * Hosts the app's settings screen. On creation it copies stored preferences into shared static
 * fields of Constants and shows a PreferenceFragment. The fragment then mirrors every later change
 * back into those fields and into the preference titles. The activity also runs the directory
 * picker and the in-app purchase flow. Both classes reach each other through static instance
 * fields, so Settings.onCreate must run before the fragment reads Settings.sharedPref or
 * Settings.getInstance(), and anything read after onDestroy finds null.
 */
package com.melberel.repost.settings;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.melberel.repost.R;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.DirectoryPickerActivityLight;
import com.melberel.repost.util.Utils;
import com.melberel.repost.util.iab.IabHelper;

import static com.melberel.repost.util.Constants.*;

public class Settings extends AppCompatActivity {

    /**
     * Colors read when the screen opens; the change listener compares new values against these to
     * decide whether the launcher must re-theme.
     */
    private static int THEME_BASE_START;
    private static int THEME_ACCENT_START;

    /**
     * Static holders are set in onCreate and cleared in onDestroy, so static helpers and the
     * nested fragment can use them without holding the activity.
     */
    private static FragmentTransaction transaction;
    private static FragmentManager fragmentManager;
    private static SharedPreferences sharedPref;

    public static Settings getInstance() {
        return instance;
    }

    /**
     * Assigned in onCreate and nulled in onDestroy; showDirectoryPicker and the fragment's
     * purchase listeners dereference it, so they only work while this activity is alive.
     */
    public static Settings instance;
    private static final int REQUEST_WRITE_ACCESS = 1;

    private static SharedPreferences.Editor spe;
    /**
     * Request code that onActivityResult matches to tell a directory pick apart from a purchase
     * result, which uses 10001.
     */
    private static final int DIRECTORY_CHOOSER = 4321;
    private static SharedPreferences.Editor sharedPrefEdit;

    private IabHelper mBillingHelper;

    private Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and its views are
        // first created.
        setTheme(R.style.Theme_Light);

        super.onCreate(savedInstanceState);

        utils = Utils.getInstance();
        instance = this;

        // Write permission for external storage is requested on entry when not yet granted; the
        // screen is built either way.
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_ACCESS);

        }

        // legacy shared preferences
        spe = getSharedPreferences("PREFERENCE", Context.MODE_MULTI_PROCESS).edit();

        // Assigned before the fragment transaction below because the fragment reads
        // Settings.sharedPref in its own onCreate.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The framework FragmentManager is used here because SettingsFragment extends android.app
        // PreferenceFragment, not a support fragment.
        transaction = this.getFragmentManager().beginTransaction();
        fragmentManager = this.getSupportFragmentManager();

        transaction.replace(android.R.id.content, new SettingsFragment());
        transaction.commit();

        sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Stored values are copied into static fields so other screens can read them directly; for
        // example, a missing timer gives 3 seconds and a missing save directory gives the external
        // storage root.
        DISABLE_CAPTIONS = sharedPref.getBoolean("pref_captions", false);
        saveDirectory = sharedPref.getString("SaveDirKey", Environment.getExternalStorageDirectory().toString());
        Constants.slideshowTimer = sharedPref.getInt("ssTimerKey", 3);
        customSwipe = sharedPref.getBoolean("pref_swipeAnim", false);
        filter_nsfw = sharedPref.getBoolean("pref_filter_nsfw", true);
        filter_giant_gfycat = sharedPref.getBoolean("pref_filter_giant_gfycat", true);
        show_thumb_text = sharedPref.getBoolean("pref_thumb_text", true);


        // Starting colors fall back to integer resources; the same defaults are used in
        // onSharedPreferenceChanged so an untouched key compares equal.
        THEME_BASE_START = sharedPref.getInt("toolbar_colorkey", getResources().getInteger(R.integer.default_base_color));
        THEME_ACCENT_START = sharedPref.getInt("accent_colorkey", getResources().getInteger(R.integer.default_accent_color));


        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // Runs on every creation; setupBilling itself returns early once a helper exists.
        setupBilling();

    }

    /**
     * Static so the fragment's click listener can call it, but it builds the intent from
     * Settings.getInstance(). The extras ask for a single directory, with no folder creation,
     * starting at the external storage root. The answer arrives in onActivityResult under
     * DIRECTORY_CHOOSER.
     */
    private static void showDirectoryPicker() {
        final Intent i = new Intent(Settings.getInstance(), DirectoryPickerActivityLight.class);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 1);
        i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        Settings.getInstance().startActivityForResult(i, DIRECTORY_CHOOSER);
    }


    private void setupBilling() {

        // The key handed to IabHelper is four string resources joined in this exact order;
        // changing the order or any one resource changes the key.
        String base64Key = getResources().getString(R.string.billing_id_one)
                + getResources().getString(R.string.billing_id_three)
                + getResources().getString(R.string.billing_id_eight)
                + getResources().getString(R.string.billing_id_four);

        // Guard so a repeated call, such as the one from purchasePremium, does not create a second
        // helper.
        if (mBillingHelper == null) {

            mBillingHelper = new IabHelper(this, base64Key);

            // The setup result is only logged; nothing else waits on it or records whether it
            // succeeded.
            mBillingHelper.startSetup(result -> {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(APP_NAME, "In-app Billing Setup Failed: " + String.valueOf(result));
                } else {
                    // Hooray, IAB is fully set up!
                    Log.d(APP_NAME, "In-app Billing Setup Successful");
                }
            });
        }
    }

    /**
     * Starts a purchase for the given sku. The result comes back through onActivityResult, where
     * handleActivityResult passes it to the listener below.
     */
    private void purchasePremium(String sku) {

        if (mBillingHelper != null) {
            // Clears the helper's in-progress flag before a new flow is launched.
            mBillingHelper.flagEndAsync();
            mBillingHelper.launchPurchaseFlow(this, sku, 10001,
                    (result, purchase) -> {

                        // A null result ends the callback without logging or changing state.
                        if (result == null) {
                            return;

                        } else if (!result.isSuccess()) {
                            // Handle error
                            Log.d(APP_NAME, "Purchase Failed: " + String.valueOf(result));
                        } else if (purchase.getSku().equals("repost.premium")) {
                            Log.d(APP_NAME, "Purchase Successful");
                            // Premium is set on the launcher's live instance and persisted in the
                            // legacy preferences under "turtle_power" so it is kept across
                            // launches. Only the two known skus update anything; any other sku
                            // falls through silently.
                            LauncherActivity.getInstance().PREMIUM_USER = true;
                            spe.putBoolean("turtle_power", LauncherActivity.getInstance().PREMIUM_USER);
                            spe.apply();

                            // The fragment may already be destroyed, so its preference text is
                            // updated only when an instance exists.
                            if (SettingsFragment.getInstance() != null) {
                                SettingsFragment.getInstance().getPreferenceManager().findPreference("premiumKey").setTitle("Premium Detected");
                                SettingsFragment.getInstance().getPreferenceManager().findPreference("premiumKey").setSummary("Thank You for your support!");
                            }
                        } else if (purchase.getSku().equals("repost.subscription")) {
                            Log.d(APP_NAME, "Subscription Successful");
                            LauncherActivity.getInstance().PREMIUM_USER = true;
                            spe.putBoolean("turtle_power", LauncherActivity.getInstance().PREMIUM_USER);
                            spe.apply();
                            if (SettingsFragment.getInstance() != null) {
                                SettingsFragment.getInstance().getPreferenceManager().findPreference("subscriptionKey").setTitle("Subscription Detected");
                                SettingsFragment.getInstance().getPreferenceManager().findPreference("subscriptionKey").setSummary("Thank You for your support!");
                            }
                        }
                    }, "mypurchasetoken");
        } else {
            // Without a helper this only starts setup, so this tap does not launch a purchase; the
            // user has to tap again.
            this.setupBilling();
        }
    }

    /**
     * Called when this activity is destroyed.
     * Cleans up static references and disposes the billing helper
     */
    @Override
    public void onDestroy() {
        // Statics are cleared so they do not keep this destroyed activity's objects reachable; any
        // later static call that uses them sees null.
        spe = null;
        sharedPref = null;
        sharedPrefEdit = null;
        transaction = null;
        fragmentManager = null;
        instance = null;
        mBillingHelper.dispose();

        super.onDestroy();
    }

    /**
     * When the directory picker activity returns a result
     * the chosen directory is stored; other results go to the billing helper
     *
     * @param requestCode The request code passed to startActivityForResult()
     * @param resultCode  the result
     * @param data        the intent that contains the directory string
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The directory branch does not return, so the same result is still offered to the billing
        // helper below.
        if (requestCode == DIRECTORY_CHOOSER && resultCode == Activity.RESULT_OK) {
            // getData() returns the Uri for the selected directory
            directoryChosen(data.getData());
        }

        // With no helper, super.onActivityResult is skipped as well.
        if (mBillingHelper == null) return;

        // super is reached only when the billing helper reports that the result was not its own.
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called when the user chooses a save directory.
     * Turns the uri into a plain path and stores it.
     *
     * @param uri the users chosen directory
     */
    private void directoryChosen(Uri uri) {

        String directory = uri.toString();

        if (directory.startsWith("file:///"))
            directory = directory.replaceFirst("file://", "/");


        if (directory.startsWith("//"))
            directory = directory.replaceFirst("//", "/");

        // The new path updates the shared static field, the fragment's summary, and both
        // preference files, so readers of either file see it.
        saveDirectory = directory;

        // Safe to call with the fragment gone, because updateDirectoryText catches the failure and
        // only prints it.
        SettingsFragment.updateDirectoryText(saveDirectory);

        sharedPrefEdit.putString("SaveDirKey", saveDirectory);
        sharedPrefEdit.apply();

        // legacy shared preferences
        SharedPreferences.Editor legacySharedPrefs = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit();
        legacySharedPrefs.putString("SaveDirKey", saveDirectory);
        legacySharedPrefs.apply();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, but true is returned for every item, so no item reaches
        // super.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The custom slide-out animation is applied after finish and only below Lollipop; newer
        // devices keep the default transition.
        finish();
        if (!utils.hasLollipop())
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }


    /**
     * Shows the preference screen and keeps the shared static fields in step with it. onCreate
     * writes current values into titles and summaries and wires click listeners.
     * onSharedPreferenceChanged re-reads each changed key while the fragment is resumed.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Static copy so the static updateDirectoryText can reach the preferences without a
         * fragment reference.
         */
        static PreferenceManager preferenceManager;

        static SettingsFragment instance;

        public static PreferenceFragment getInstance() {
            return instance;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Lollipop and newer load prefs_l, older devices load prefs; both layouts must define
            // every key looked up below, or findPreference returns null.
            if (Utils.getInstance().hasLollipop()) {
                addPreferencesFromResource(R.xml.prefs_l);
            } else {
                addPreferencesFromResource(R.xml.prefs);
            }

            instance = this;

            preferenceManager = getPreferenceManager();

            // Titles show the current value because the layout's titles are fixed; the change
            // listener rewrites them the same way.
            preferenceManager.findPreference("num_columns_p").setTitle("Grid Columns Portrait: " + gridColumns_portrait);
            preferenceManager.findPreference("num_columns_l").setTitle("Grid Columns Landscape: " + gridColumns_landscape);

            String[] sortValues = getResources().getStringArray(R.array.sort_orders);
            // defaultSort is used as an index into sort_orders, so it must lie within that array.
            preferenceManager.findPreference("pref_defaultSort").setSummary(sortValues[defaultSort]);

            preferenceManager.findPreference("ssTimerKey").setTitle("Slideshow Timer: " + Constants.slideshowTimer + " sec.");
            preferenceManager.findPreference("SaveDirKey").setSummary(saveDirectory);

            getPreferenceManager().findPreference("SaveDirKey").setOnPreferenceClickListener(preference -> {
                showDirectoryPicker();
                return true;
            });
            // Reads the launcher's live instance, so the launcher must exist when settings open.
            if (LauncherActivity.getInstance().PREMIUM_USER) {
                preferenceManager.findPreference("premiumKey").setTitle("Premium Detected");
                preferenceManager.findPreference("premiumKey").setSummary("Thank You for your support!");
            }

            // Both purchase rows call the activity through its static instance rather than a held
            // reference.
            getPreferenceManager().findPreference("premiumKey").setOnPreferenceClickListener(preference -> {
                Settings.getInstance().purchasePremium("repost.premium");
                return true;
            });

            getPreferenceManager().findPreference("subscriptionKey").setOnPreferenceClickListener(preference -> {
                Settings.getInstance().purchasePremium("repost.subscription");
                return true;
            });


            // Reads through Settings.sharedPref, which only holds a value after Settings.onCreate
            // and before its onDestroy.
            preferenceManager.findPreference("pref_thumb_bg").setSummary(Settings.sharedPref.getString("pref_thumb_bg", "Light"));
            preferenceManager.findPreference("pref_text_bg").setSummary(theme_text_bg);


        }

        /**
         * Called by the activity after a directory pick; once the fragment is destroyed
         * preferenceManager is null, and the resulting exception is caught and printed.
         */
        static void updateDirectoryText(String directory) {
            try {

                preferenceManager.findPreference("SaveDirKey").setSummary(directory);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // Each case re-reads its key into the matching static field and, where a title or
            // summary shows the value, refreshes it; keys not listed are ignored.
            switch (key) {

                case "pref_defaultSort":

                    // The list preference stores the sort as a string, so "2" becomes index 2 for
                    // both defaultSort and the summary lookup.
                    defaultSort = Integer.parseInt(Settings.sharedPref.getString("pref_defaultSort", "0"));

                    String[] sortValues = getResources().getStringArray(R.array.sort_orders);
                    preferenceManager.findPreference("pref_defaultSort").setSummary(sortValues[defaultSort]);


                    break;

                case "ssTimerKey":

                    Constants.slideshowTimer = Settings.sharedPref.getInt("ssTimerKey", 3);
                    preferenceManager.findPreference("ssTimerKey").setTitle("Slideshow Timer: " + Constants.slideshowTimer + " sec.");

                    break;

                case "num_columns_p":

                    gridColumns_portrait = Settings.sharedPref.getInt("num_columns_p", 2);
                    preferenceManager.findPreference("num_columns_p").setTitle("Grid Columns Portrait: " + gridColumns_portrait);
                    // Column counts raise the same shared flag as the filter options below.
                    flag_filter_changed = true;

                    break;

                case "num_columns_l":

                    gridColumns_landscape = Settings.sharedPref.getInt("num_columns_l", 3);
                    preferenceManager.findPreference("num_columns_l").setTitle("Grid Columns Landscape: " + gridColumns_landscape);
                    flag_filter_changed = true;

                    break;

                case "pref_pause_casting":

                    PAUSE_CASTING = Settings.sharedPref.getBoolean("pref_pause_casting", false);

                    break;

                case "pref_auto_fullscreen":

                    autoFullscreen = Settings.sharedPref.getBoolean("pref_auto_fullscreen", true);

                    break;

                case "pref_saveNotif":

                    saveNotification = Settings.sharedPref.getBoolean("pref_saveNotif", false);

                    break;


                case "pref_swipeAnim":

                    customSwipe = Settings.sharedPref.getBoolean("pref_swipeAnim", false);

                    break;

                case "toolbar_colorkey":
                    int tmpBase = Settings.sharedPref.getInt("toolbar_colorkey", getResources().getInteger(R.integer.default_base_color));

                    // The launcher re-themes only when the color differs from the one read at open
                    // time; for example, start 5, new 7 calls updateTheme.
                    if (THEME_BASE_START != tmpBase) {
                        LauncherActivity.getInstance().updateTheme();
                    }

                    break;

                case "accent_colorkey":
                    int tmpAccent = Settings.sharedPref.getInt("accent_colorkey", getResources().getInteger(R.integer.default_accent_color));

                    if (THEME_ACCENT_START != tmpAccent) {
                        LauncherActivity.getInstance().updateTheme();
                    }

                    break;

                case "pref_thumb_bg":
                    String theme_bg = Settings.sharedPref.getString("pref_thumb_bg", "Light");

                    preferenceManager.findPreference("pref_thumb_bg").setSummary(theme_bg);
                    // Unlike the color keys, this always asks the launcher to re-theme, with no
                    // comparison.
                    LauncherActivity.getInstance().updateTheme();

                    break;

                case "pref_text_bg":
                    // The current field serves as the default, so a missing key leaves it
                    // unchanged.
                    theme_text_bg = Settings.sharedPref.getString("pref_text_bg", theme_text_bg);

                    preferenceManager.findPreference("pref_text_bg").setSummary(theme_text_bg);

                    break;

                case "save_to_subfolder":
                    SAVE_TO_SUBFOLDER = Settings.sharedPref.getBoolean("save_to_subfolder", true);
                    // Also written to the legacy preference file so readers of that file see the
                    // same value.
                    spe.putBoolean("save_to_subfolder", SAVE_TO_SUBFOLDER).apply();
                    break;

                case "pref_filter_nsfw":
                    filter_nsfw = Settings.sharedPref.getBoolean("pref_filter_nsfw", true);
                    Constants.flag_filter_changed = true;
                    break;

                case "pref_filter_gifs":
                    filter_all_gifs = Settings.sharedPref.getBoolean("pref_filter_gifs", false);
                    Constants.flag_filter_changed = true;
                    break;

                case "pref_filter_giant_gfycat":
                    filter_giant_gfycat = Settings.sharedPref.getBoolean("pref_filter_giant_gfycat", true);
                    Constants.flag_filter_changed = true;
                    break;

                case "pref_thumb_text":
                    show_thumb_text = Settings.sharedPref.getBoolean("pref_thumb_text", true);
                    break;


                case "pref_drag_dismiss":
                    drag_dismiss = Settings.sharedPref.getBoolean("pref_drag_dismiss", true);
                    break;

                case "use_custom_tabs":
                    customTabs = Settings.sharedPref.getBoolean("use_custom_tabs", true);
                    // Any toggle sets "prompt_custom_tabs" to true in the legacy preferences,
                    // whatever the new value is.
                    Settings.spe.putBoolean("prompt_custom_tabs", true).apply();
                    break;

            }

        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is registered here and removed in onPause, so it reacts only while the
            // fragment is resumed.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cleared so updateDirectoryText and the purchase callback, which checks getInstance
            // for null, do not touch a destroyed fragment.
            preferenceManager = null;
            instance = null;
        }

    }

}
