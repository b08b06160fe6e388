/*
 * Keeps one shared reddit client, with its OAuth helper and installed-app credentials, and runs
 * its network work on AsyncTasks. userLogin exchanges a login challenge for OAuth data and
 * authenticates the client. getSubs then reads the user, their multireddits and their subscribed
 * subreddits and passes them to the navigation drawer. The tasks reuse this object's client and
 * credentials, and keep the refresh token and the authorized flag on LauncherActivity, so a later
 * getSubs can refresh a session instead of logging in again.
 */
package com.melberel.repost.util;

import android.os.AsyncTask;
import android.util.Log;

import com.melberel.repost.navdrawer.NavDrawerFragment;
import com.melberel.repost.subreddit.LauncherActivity;

import java.util.ArrayList;

import net.dean.jraw.ApiException;
import net.dean.jraw.RedditClient;
import net.dean.jraw.http.NetworkException;
import net.dean.jraw.http.UserAgent;
import net.dean.jraw.http.oauth.Credentials;
import net.dean.jraw.http.oauth.OAuthData;
import net.dean.jraw.http.oauth.OAuthException;
import net.dean.jraw.http.oauth.OAuthHelper;
import net.dean.jraw.managers.MultiRedditManager;
import net.dean.jraw.models.MultiReddit;
import net.dean.jraw.models.Subreddit;
import net.dean.jraw.paginators.UserSubredditsPaginator;

public class Parse {

	private final String PACKAGE 	= "com.melberel.repost";
	private final String CLIENT_ID = "YOUR_CLIENT_ID"; //Application Client Id

	private final String REDIRECT_URL = "https://app.example/license.php";

	/**
	 * Created lazily by getInstance, so every caller shares one client and its authentication
	 * state.
	 */
	private static Parse instance;

	public  UserAgent myUserAgent;
	public  RedditClient redditClient;
	public  final OAuthHelper helper;
	public  final Credentials credentials;

	protected Parse(){
		myUserAgent = UserAgent.of("android", PACKAGE, Constants.versionName, "test_user");
		redditClient = new RedditClient(myUserAgent);
		// The helper belongs to this client, so tokens it obtains authenticate redditClient
		// itself.
		helper = redditClient.getOAuthHelper();
		credentials = Credentials.installedApp(CLIENT_ID, REDIRECT_URL);
	}

	public static Parse getInstance(){
		if (instance == null){
			instance = new Parse();
		}
		return instance;
	}

	public void userLogin(String userChallenge){
		// The result never reaches the caller; success only shows later as an authenticated
		// client.
		new UserChallengeTask().execute(userChallenge);
	}

	public void getSubs(){
		new SubscribedSubList().execute();
	}

	public final class UserChallengeTask extends AsyncTask<String, Void, OAuthData> {
		@Override
		protected OAuthData doInBackground(String... params) {
			try {
				// On a network or OAuth failure the trace is printed and null is returned, and the
				// client is left unauthenticated.
				OAuthData data = helper.onUserChallenge(params[0], credentials);
				if(data!=null) redditClient.authenticate(data);
				return data;
			} catch (NetworkException | OAuthException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(OAuthData data) {
		}
	}

	/**
	 * multiReddits is filled in the background and read in onPostExecute, so each execute needs a
	 * new instance, as getSubs creates.
	 */
	public final class SubscribedSubList extends AsyncTask<Void, Void, ArrayList<String>> {
		ArrayList<String> subreddits;
		ArrayList<MultiReddit> multiReddits;

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			subreddits = new ArrayList<>();
			try {
				// A user already authorized swaps the stored refresh token for fresh access data,
				// and the refresh token the helper then holds is stored back.
				if(LauncherActivity.getInstance().isAuthorizedUser()) {
					final OAuthHelper helper = redditClient.getOAuthHelper();
					helper.setRefreshToken(LauncherActivity.getInstance().getRefreshToken());
					final OAuthData initialData = helper.refreshToken(credentials);
					redditClient.authenticate(initialData);
					LauncherActivity.getInstance().setRefreshToken(helper.getRefreshToken());
				}
				// This call needs an authenticated client; a NetworkException here is taken to
				// mean nobody is logged in.
				Constants.userName = redditClient.me().getFullName();
				if(!LauncherActivity.getInstance().isAuthorizedUser()){
					// On a first login the refresh token comes from the data that userLogin
					// authenticated with.
					LauncherActivity.getInstance().setRefreshToken(redditClient.getOAuthData().getRefreshToken());
				}
				LauncherActivity.getInstance().setAuthorizedUser(true);

				MultiRedditManager multiRedditManager = new MultiRedditManager(redditClient);
				multiReddits =  new ArrayList<>(multiRedditManager.mine());

			} catch (NetworkException e) {
				// No assignment to multiReddits has finished at this point, so it is still null
				// and onPostExecute adds nothing.
				Log.e("got it", "user is not logged in");
				return null;
			} catch (ApiException e) {
				// Cleared so that onPostExecute adds neither list.
				multiReddits = null;
				Log.e("got it", "api exception");
				return null;
			}

			final UserSubredditsPaginator paginator = new UserSubredditsPaginator(redditClient, "subscriber");
			// Subscriptions are read in pages of 100 until the paginator reports no more.
			paginator.setLimit(100);

			try {
				while (paginator.hasNext()) {
					for(Subreddit sub: paginator.next()){
						String displayName = sub.getDisplayName();
						Log.d("got it", displayName);
						subreddits.add(displayName);
					}
				}
			} catch (NetworkException e) {
				// A page that fails leaves the subscription list out, as above; the multireddits
				// already read are still added.
				Log.e("got it", "subscriptions not read");
				return null;
			}
			return subreddits;
		}

		@Override
		protected void onPostExecute(ArrayList<String> results) {
			// Runs on the main thread; each list is added only when it is non-null.
			if(results!=null) NavDrawerFragment.getInstance().addSubscriptions(results);
			if(multiReddits!=null) NavDrawerFragment.getInstance().addMultireddits(multiReddits);
		}
	}
}
