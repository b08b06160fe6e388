// Stand-in for reddit's OAuth2 sign-in and the signed-in user's endpoints (part of the stand-in
// server, see StandInServer).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data's "user" ({"name", "id", "subscriptions": [names], "multis": [{"name", "display_name",
 * "subreddits": [names]}]}) stands for whoever signs in: the authorisation page has no form, it
 * grants at once by redirecting to redirect_uri with state and a one-time code. Codes, access
 * tokens (an hour) and refresh tokens (permanent grants only) are bound to the client id and the
 * scopes asked for.
 */
class Accounts {

    private static final long TOKEN_SECONDS = 3600;
    private static final Set<String> SCOPES = new HashSet<>(Arrays.asList("account", "creddits", "edit", "flair",
            "history", "identity", "livemanage", "modconfig", "modcontributors", "modflair", "modlog", "modmail",
            "modothers", "modposts", "modself", "modwiki", "mysubreddits", "privatemessages", "read", "report", "save",
            "submit", "subscribe", "vote", "wikiedit", "wikiread"));

    private final JsonObject user;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();

    private static final class Grant {
        final String clientId, redirectUri;
        final Set<String> scopes;
        final boolean permanent;
        final long expires;

        Grant(String clientId, String redirectUri, Set<String> scopes, boolean permanent, long expires) {
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.scopes = scopes;
            this.permanent = permanent;
            this.expires = expires;
        }
    }

    Accounts(JsonObject data) {
        user = data.has("user") ? data.getAsJsonObject("user") : null;
    }

    void authorize(HttpExchange exchange, Map<String, List<String>> query) throws IOException {
        String clientId = StandInServer.param(query, "client_id");
        String redirectUri = StandInServer.param(query, "redirect_uri");
        String state = StandInServer.param(query, "state");
        // Any client id and redirect_uri are accepted here, whereas reddit rejects a client id it
        // has no app for and a redirect_uri other than the one that app registered.
        if (clientId == null || clientId.isEmpty() || redirectUri == null || redirectUri.isEmpty() || state == null) {
            StandInServer.sendJson(exchange, 400, StandInServer.error("Bad Request", 400));
            return;
        }
        Set<String> scopes = new LinkedHashSet<>(Arrays.asList(String.valueOf(StandInServer.param(query, "scope")).split("[ ,]+")));
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "state=" + encode(state);
        if (!"code".equals(StandInServer.param(query, "response_type"))) {
            location += "&error=unsupported_response_type";
        } else if (!SCOPES.containsAll(scopes)) {
            location += "&error=invalid_scope";
        } else if (user == null) {
            location += "&error=access_denied";
        } else {
            String code = newToken();
            // A code is stored with an expiry of 0 that nothing reads, so it stays usable until it
            // is exchanged, while reddit's codes also lapse after a short time.
            codes.put(code, new Grant(clientId, redirectUri, scopes, "permanent".equals(StandInServer.param(query, "duration")), 0));
            location += "&code=" + code;
        }
        exchange.getResponseHeaders().set("Location", location);
        StandInServer.send(exchange, 302, "text/plain", new byte[0]);
    }

    /**
     * The client authenticates with HTTP Basic (client id, empty secret for an installed app);
     * grant errors come back as {"error": ...}.
     */
    void accessToken(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
        // Only the client id is read from the Basic credentials and the secret is ignored, whereas
        // reddit checks the secret of apps that have one.
        String clientId = basicUser(exchange.getRequestHeaders().getFirst("Authorization"));
        if (clientId == null) {
            StandInServer.sendJson(exchange, 401, StandInServer.error("Unauthorized", 401));
            return;
        }
        JsonObject answer = new JsonObject();
        String grantType = StandInServer.param(form, "grant_type");
        if ("authorization_code".equals(grantType)) {
            Grant grant = codes.remove(String.valueOf(StandInServer.param(form, "code")));
            if (grant == null || !grant.clientId.equals(clientId) || !grant.redirectUri.equals(StandInServer.param(form, "redirect_uri"))) {
                answer.addProperty("error", "invalid_grant");
            } else {
                issue(answer, grant.scopes);
                if (grant.permanent) {
                    String refreshToken = newToken();
                    refreshTokens.put(refreshToken, new Grant(clientId, null, grant.scopes, true, Long.MAX_VALUE));
                    answer.addProperty("refresh_token", refreshToken);
                }
            }
        } else if ("refresh_token".equals(grantType)) {
            Grant grant = refreshTokens.get(String.valueOf(StandInServer.param(form, "refresh_token")));
            if (grant == null || !grant.clientId.equals(clientId)) answer.addProperty("error", "invalid_grant");
            else issue(answer, grant.scopes);
        } else {
            answer.addProperty("error", "unsupported_grant_type");
        }
        StandInServer.sendJson(exchange, 200, answer);
    }

    void me(HttpExchange exchange) throws IOException {
        if (bearer(exchange, "identity") == null) return;
        // Only name and id are sent, a small part of the account fields that reddit's /api/v1/me
        // returns.
        JsonObject me = new JsonObject();
        me.addProperty("name", user.get("name").getAsString());
        me.addProperty("id", user.get("id").getAsString());
        StandInServer.sendJson(exchange, 200, me);
    }

    void multis(HttpExchange exchange) throws IOException {
        if (bearer(exchange, "read") == null) return;
        JsonArray multis = new JsonArray();
        for (JsonElement element : list("multis")) {
            JsonObject in = element.getAsJsonObject();
            String name = in.get("name").getAsString();
            JsonArray subreddits = new JsonArray();
            for (JsonElement sub : in.getAsJsonArray("subreddits")) {
                JsonObject subreddit = new JsonObject();
                subreddit.addProperty("name", sub.getAsString());
                subreddits.add(subreddit);
            }
            JsonObject data = new JsonObject();
            data.addProperty("name", name);
            data.addProperty("display_name", in.has("display_name") ? in.get("display_name").getAsString() : name);
            data.addProperty("path", "/user/" + user.get("name").getAsString() + "/m/" + name);
            // Every multi is reported as private whatever the data holds, and with far fewer
            // fields, where reddit reports each multi's own visibility.
            data.addProperty("visibility", "private");
            data.add("subreddits", subreddits);
            JsonObject multi = new JsonObject();
            multi.addProperty("kind", "LabeledMulti");
            multi.add("data", data);
            multis.add(multi);
        }
        StandInServer.sendJson(exchange, 200, multis);
    }

    /**
     * /subreddits/mine/subscriber lists "subscriptions"; contributor and moderator list the
     * user's arrays of those names, if any.
     */
    void subreddits(HttpExchange exchange, String where, Map<String, List<String>> query) throws IOException {
        if (!Arrays.asList("subscriber", "contributor", "moderator").contains(where)) {
            StandInServer.sendJson(exchange, 404, StandInServer.error("Not Found", 404));
            return;
        }
        if (bearer(exchange, "mysubreddits") == null) return;
        List<String> names = new ArrayList<>();
        for (JsonElement name : list(where.equals("subscriber") ? "subscriptions" : where)) names.add(name.getAsString());
        // Each subreddit carries only its names, id and url, far fewer fields than reddit's t5
        // objects have.
        StandInServer.sendJson(exchange, 200, StandInServer.listing(names, name -> "t5_" + id(name), name -> {
            JsonObject data = new JsonObject();
            data.addProperty("display_name", name);
            data.addProperty("display_name_prefixed", "r/" + name);
            data.addProperty("id", id(name));
            data.addProperty("name", "t5_" + id(name));
            data.addProperty("url", "/r/" + name + "/");
            JsonObject child = new JsonObject();
            child.addProperty("kind", "t5");
            child.add("data", data);
            return child;
        }, query));
    }

    /**
     * The grant behind the request's bearer token, or null once a 401 (no valid token) or 403
     * (scope not granted) has been sent.
     */
    private Grant bearer(HttpExchange exchange, String scope) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Grant grant = auth != null && auth.toLowerCase().startsWith("bearer ") ? accessTokens.get(auth.substring(7).trim()) : null;
        if (grant == null || grant.expires < System.currentTimeMillis() / 1000) {
            StandInServer.sendJson(exchange, 401, StandInServer.error("Unauthorized", 401));
            return null;
        }
        if (!grant.scopes.contains(scope)) {
            StandInServer.sendJson(exchange, 403, StandInServer.error("Forbidden", 403));
            return null;
        }
        return grant;
    }

    private void issue(JsonObject answer, Set<String> scopes) {
        String accessToken = newToken();
        accessTokens.put(accessToken, new Grant(null, null, scopes, false, System.currentTimeMillis() / 1000 + TOKEN_SECONDS));
        answer.addProperty("access_token", accessToken);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", TOKEN_SECONDS);
        answer.addProperty("scope", String.join(" ", scopes));
    }

    private JsonArray list(String name) {
        return user != null && user.has(name) ? user.getAsJsonArray(name) : new JsonArray();
    }

    private String newToken() {
        return new BigInteger(160, random).toString(36);
    }

    /**
     * A subreddit's id, derived from its name.
     */
    private static String id(String name) {
        // The id is a base-36 hash of the lower-cased name, so it stays the same from run to run
        // but has nothing in common with the ids reddit assigns.
        return Long.toString(name.toLowerCase().hashCode() & 0xffffffffL, 36);
    }

    private static String basicUser(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) return null;
        try {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.contains(":") && pair.indexOf(':') > 0 ? pair.substring(0, pair.indexOf(':')) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
