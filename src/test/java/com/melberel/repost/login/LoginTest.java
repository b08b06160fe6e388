/*
 * Signs in through the drawer's account row, the login dialog and LoginActivity's WebView, then
 * imports subscriptions and multireddits and finally logs out. The WebView's sign-in URL is
 * fetched directly to read its redirect, and that redirect is handed to the WebView client as a
 * page start. LoginActivity must then finish, and the shared client must gain OAuth data. A second
 * test sets a RecordingProxy's failingPath to the subscription list, then checks that the multis
 * still import while the subreddit list keeps only its four seeded entries.
 */
package com.melberel.repost.login;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melberel.repost.AppTestCase;
import com.melberel.repost.R;
import com.melberel.repost.data.MultiSubItem;
import com.melberel.repost.data.MultiredditItem;
import com.melberel.repost.data.SubredditItem;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.subreddit.RecordingProxy;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.Parse;

import io.realm.Realm;
import io.realm.Sort;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    /** Signs in from the drawer's account row and comes back to the launcher, which offers the import. */
    private static void signIn(ActivityController<LauncherActivity> controller) throws Exception {
        LauncherActivity launcher = controller.get();
        // The account row opens the login dialog, whose button starts the sign-in screen.
        clickAccountRow(launcher);
        click(AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The launcher is paused while LoginActivity is in front and resumed after it finishes, as
        // on a device.
        controller.pause();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        WebView webView = login.findViewById(R.id.login_webview);
        // Robolectric's WebView loads nothing, so the last URL it was given is requested directly,
        // without following redirects.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        // The server answers the sign-in page with a 302, and its Location header is the redirect
        // passed on below.
        assertEquals(302, page.getResponseCode());
        String location = page.getHeaderField("Location");
        page.disconnect();
        // Handing the redirect to onPageStarted finishes LoginActivity. The OAuth data then
        // arrives asynchronously, which is why the next line waits for it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, location, null);
        assertTrue(login.isFinishing());
        waitFor(() -> Parse.getInstance().redditClient.getOAuthData() != null);

        // Back on the launcher the drawer offers the import.
        controller.resume();
    }

    @Test
    public void signInImportsSubscriptionsAndMultisThenLogsOut() throws Exception {
        ActivityController<LauncherActivity> controller = launcher();
        LauncherActivity launcher = controller.get();
        signIn(controller);
        // After sign-in, the positive button of the dialog on screen starts the import.
        click(AlertDialog.BUTTON_POSITIVE);
        Realm realm = Realm.getDefaultInstance();
        // The test waits for both the three multis and Constants.flag_update_nav_adapter before it
        // reads anything.
        waitFor(() -> realm.where(MultiredditItem.class).findAll().size() == 3 && Constants.flag_update_nav_adapter);

        // The imported subscriptions follow the four seeded subreddits in position order.
        assertEquals("[pics+funny, aww, earthporn, wallpapers, pics, funny, gifs]",
                names(realm.where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING)));
        List<String> multis = new ArrayList<>();
        for (MultiredditItem multi : realm.where(MultiredditItem.class).findAllSorted("position", Sort.ASCENDING))
            multis.add(multi.getDisplayName() + names(multi.getSubList()));
        assertEquals("[frontpage[pics+funny, aww, earthporn, wallpapers], nature[earthporn, aww], desktop[wallpapers, earthporn]]",
                multis.toString());
        assertTrue(launcher.isAuthorizedUser());
        // The account text changes asynchronously, so it is waited for rather than read at once.
        waitFor(() -> accountName(launcher).equals("sample_user"));
        realm.close();

        // The account row now offers logout.
        clickAccountRow(launcher);
        // With a signed-in user, the dialog's negative button logs out.
        click(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> accountName(launcher).equals(launcher.getString(R.string.logged_out)));
        assertFalse(launcher.isAuthorizedUser());
    }

    @Test
    public void aFailedSubscriptionPageLeavesTheSubscriptionsOutButImportsTheMultis() throws Exception {
        ActivityController<LauncherActivity> controller = launcher();
        signIn(controller);
        RecordingProxy proxy = new RecordingProxy(server.getBaseUrl());
        // failingPath names the subscription list's path, so requests for it fail.
        proxy.failingPath = "/subreddits/mine/";
        click(AlertDialog.BUTTON_POSITIVE);
        Realm realm = Realm.getDefaultInstance();
        // The test waits until the desktop multi appears before it checks the subreddit list.
        waitFor(() -> realm.where(MultiredditItem.class).equalTo("displayName", "desktop").findFirst() != null);
        // No subscriptions were imported, so only the four seeded subreddits remain.
        assertEquals("[pics+funny, aww, earthporn, wallpapers]",
                names(realm.where(SubredditItem.class).findAllSorted("position", Sort.ASCENDING)));
        realm.close();
        proxy.stop();
    }

    private static String accountName(LauncherActivity launcher) {
        return ((TextView) launcher.findViewById(R.id.accountText)).getText().toString();
    }

    private static void clickAccountRow(LauncherActivity launcher) throws InterruptedException {
        ExpandableListView drawer = launcher.findViewById(R.id.leftDrawer);
        // The drawer gets its rows asynchronously. Once it has children, row 0 is the account row.
        waitFor(() -> drawer.getChildCount() > 0);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
    }

    /** Presses a button of the dialog on screen. */
    private static void click(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, so a press never lands on an older, dismissed
        // one.
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idling runs the work the click posted before the caller checks its effects.
        shadowOf(getMainLooper()).idle();
    }

    private static String names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items)
            names.add(item instanceof SubredditItem ? ((SubredditItem) item).getDisplayName()
                    : ((MultiSubItem) item).getDisplayName());
        return names.toString();
    }
}
