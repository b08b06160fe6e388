/*
 * Shows the authorization page for the identity, read and mysubreddits scopes in a WebView and
 * closes once the page redirects. onCreate builds the URL from the shared Parse helper, clears
 * cookies unless LauncherActivity reports an authorized user, then watches each page start. A URL
 * containing "code=" goes to Parse.userLogin and sets the global logged-in flag before finishing,
 * while one containing "error" just finishes.
 */
package com.melberel.repost.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melberel.repost.R;
import com.melberel.repost.subreddit.LauncherActivity;
import com.melberel.repost.util.Constants;
import com.melberel.repost.util.Parse;
import com.melberel.repost.util.Utils;

public class LoginActivity extends AppCompatActivity {

    private final String TAG = "LoginActivity";

    private Parse parse;
    private Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Styled_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_view);

        parse = Parse.getInstance();
        utils = Utils.getInstance();

        WebView webView = findViewById(R.id.login_webview);

        String[] scopes = new String[]{"identity", "read", "mysubreddits"};

        String authUrl = parse.helper.getAuthorizationUrl(parse.credentials, true, scopes).toExternalForm().replace("www.", "i.").replace("%3A%2F%2Fi", "://www");

        if (!LauncherActivity.getInstance().authorizedUser) {
            removeCookies();
        }

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // open webview
        webView.loadUrl(authUrl);

        // set webview client
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The test is a substring match on the whole URL, so "code=" anywhere in it
                // counts, and it wins over "error".
                if (url.contains("code=")) {
                    parse.userLogin(url);

                    // mark the user as logged in
                    Constants.flag_user_logged_in = true;
                    finish();
                } else if (url.contains("error")) {
                    finish();
                }
            }
        });
    }

    /**
     * Removes all login cookies
     */
    @SuppressLint("NewApi")
    private void removeCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies(null) exists only from Lollipop onward, so older devices use the
        // removeAllCookie call instead.
        if (utils.hasLollipop()) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }
}
