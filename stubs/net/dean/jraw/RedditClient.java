// Stand-in for JRAW 0.9 (net.dean.jraw): the reddit client, over OkHttp and Gson.
package net.dean.jraw;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import net.dean.jraw.http.NetworkException;
import net.dean.jraw.http.UserAgent;
import net.dean.jraw.http.oauth.OAuthData;
import net.dean.jraw.http.oauth.OAuthHelper;
import net.dean.jraw.models.LoggedInAccount;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to reddit for one user. Sign-in goes to www.reddit.com and API calls to oauth.reddit.com,
 * unless the system property repost.reddit.url names one server for both.
 */
public class RedditClient {

    private static final String BASE_PROPERTY = "repost.reddit.url";

    private final OkHttpClient http = new OkHttpClient();
    private final UserAgent userAgent;
    private final OAuthHelper oAuthHelper;
    private OAuthData oAuthData;

    public RedditClient(UserAgent userAgent) {
        this.userAgent = userAgent;
        this.oAuthHelper = new OAuthHelper(this);
    }

    /**
     * Where the authorisation page and the token endpoint are, ending in "/".
     */
    public static String getAuthBase() {
        return withSlash(System.getProperty(BASE_PROPERTY, "https://www.reddit.com/"));
    }

    /**
     * Where the OAuth API is, ending in "/".
     */
    public static String getApiBase() {
        return withSlash(System.getProperty(BASE_PROPERTY, "https://oauth.reddit.com/"));
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    public OAuthHelper getOAuthHelper() {
        return oAuthHelper;
    }

    /**
     * Later API calls carry this data's access token.
     */
    public void authenticate(OAuthData data) {
        oAuthData = data;
    }

    public OAuthData getOAuthData() {
        return oAuthData;
    }

    public LoggedInAccount me() throws NetworkException {
        return new LoggedInAccount(get("api/v1/me").getAsJsonObject());
    }

    /**
     * GETs an API path as the signed-in user; params are name/value pairs and a null value is left
     * out.
     */
    public JsonElement get(String path, String... params) throws NetworkException {
        HttpUrl.Builder url = HttpUrl.parse(getApiBase() + path).newBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) url.addQueryParameter(params[i], params[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (oAuthData != null) request.header("Authorization", "bearer " + oAuthData.getAccessToken());
        return execute(request);
    }

    /**
     * Sends a request with this client's user agent and returns the JSON answer (JsonNull when
     * the body is not JSON). An answer outside 2xx or a failed connection is a NetworkException.
     */
    public JsonElement execute(Request.Builder request) throws NetworkException {
        try (Response response = http.newCall(request.header("User-Agent", userAgent.toString()).build()).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful())
                throw new NetworkException(response.code(), response.request().url() + ": " + body);
            try {
                JsonElement json = new JsonParser().parse(body);
                return json == null ? JsonNull.INSTANCE : json;
            } catch (JsonSyntaxException e) {
                return JsonNull.INSTANCE;
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }
}
