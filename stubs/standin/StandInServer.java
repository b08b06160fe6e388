// Stand-in for the servers the app calls: reddit (listings and OAuth), the Imgur API, the Gfycat
// API and the image hosts, all on one loopback port, serving what a data folder holds.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data folder holds data.json (subreddits, posts, albums, gfycats and one user) and files/,
 * laid out by host: files/i.redd.it/red.png is served at /i.redd.it/red.png. A link in the data
 * that starts with "/" is rewritten to this server's base URL.
 *
 * <pre>
 *   GET  /r/{sub|a+b|all}[/{hot|new|rising|controversial|top|gilded}][/][.json]  limit, after, count, t
 *   GET  /3/album/{hash}                          Imgur album (needs an Authorization header)
 *   GET  /v1/gfycats/{id}                         Gfycat item
 *   GET  /api/v1/authorize[.compact]              sign-in: the data's user grants at once
 *   POST /api/v1/access_token                     code or refresh token for tokens
 *   GET  /api/v1/me, /api/multi/mine, /subreddits/mine/{where}   with a bearer token
 *   GET  /{host}/{path}                           files/{host}/{path}
 * </pre>
 */
public class StandInServer {

    private static final Pattern LISTING = Pattern.compile("/r/([^/.]+)(?:/(hot|new|rising|controversial|top|gilded))?/?(?:\\.json)?/?");
    private static final Pattern ALBUM = Pattern.compile("/3/album/([^/]+)/?");
    private static final Pattern GFYCAT = Pattern.compile("/v1/gfycats/([^/]+)/?");
    private static final Pattern MY_SUBREDDITS = Pattern.compile("/subreddits/mine/([a-z]+)/?(?:\\.json)?");

    private final HttpServer server;
    private final ExecutorService executor;
    private final File files;
    private final String baseUrl;
    private final JsonObject data;
    private final Listings listings;
    private final Accounts accounts;

    private StandInServer(File dataDir) throws IOException {
        files = new File(dataDir, "files").getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The base URL is plain http on loopback, while the reddit, Imgur and Gfycat services
        // answer over https.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, "data.json")), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        listings = new Listings(this);
        accounts = new Accounts(data);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Loads dataDir/data.json and starts serving on a free loopback port.
     */
    public static StandInServer start(File dataDir) throws IOException {
        StandInServer standIn = new StandInServer(dataDir);
        standIn.server.start();
        return standIn;
    }

    /**
     * "http://127.0.0.1:{port}/".
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Points the app's reddit, Imgur and Gfycat base URLs (repost.reddit.url, repost.imgur.url,
     * repost.gfycat.url) at this server.
     */
    public void setSystemProperties() {
        System.setProperty("repost.reddit.url", baseUrl);
        System.setProperty("repost.imgur.url", baseUrl);
        System.setProperty("repost.gfycat.url", baseUrl);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * A link starting with "/" is made absolute on this server; any other value is kept.
     */
    String link(String value) {
        return value != null && value.startsWith("/") ? baseUrl + value.substring(1) : value;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean get = exchange.getRequestMethod().equals("GET");
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Matcher m;
            if (get && (m = LISTING.matcher(path)).matches()) {
                JsonObject listing = listings.listing(m.group(1), m.group(2) == null ? "hot" : m.group(2), query);
                if (listing == null) sendJson(exchange, 404, error("Not Found", 404));
                else sendJson(exchange, 200, listing);
            } else if (get && (m = ALBUM.matcher(path)).matches()) {
                album(exchange, m.group(1));
            } else if (get && (m = GFYCAT.matcher(path)).matches()) {
                gfycat(exchange, m.group(1));
            } else if (get && (path.equals("/api/v1/authorize") || path.equals("/api/v1/authorize.compact"))) {
                accounts.authorize(exchange, query);
            } else if (exchange.getRequestMethod().equals("POST") && path.equals("/api/v1/access_token")) {
                byte[] body = readAll(exchange);
                accounts.accessToken(exchange, parseQuery(new String(body, StandardCharsets.UTF_8)));
            } else if (get && path.equals("/api/v1/me")) {
                accounts.me(exchange);
            } else if (get && path.equals("/api/multi/mine")) {
                accounts.multis(exchange);
            } else if (get && (m = MY_SUBREDDITS.matcher(path)).matches()) {
                accounts.subreddits(exchange, m.group(1), query);
            } else if (get) {
                file(exchange, path);
            } else {
                // Every request other than a GET, or a POST to the token endpoint, gets 405, where
                // reddit serves many more POST endpoints.
                sendJson(exchange, 405, error("Method Not Allowed", 405));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, error("Internal Server Error", 500));
        } finally {
            exchange.close();
        }
    }

    private void album(HttpExchange exchange, String hash) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any value after "Client-ID " or "Bearer " is accepted, while Imgur checks the client id
        // or token and refuses ones it does not know.
        if (auth == null || !(auth.startsWith("Client-ID ") || auth.startsWith("Bearer "))) {
            sendJson(exchange, 401, imgurError("Authentication required", exchange, 401));
            return;
        }
        for (JsonElement element : array("albums")) {
            JsonObject album = copy(element.getAsJsonObject());
            if (!album.get("id").getAsString().equals(hash)) continue;
            JsonArray images = album.has("images") ? album.getAsJsonArray("images") : new JsonArray();
            for (JsonElement image : images) {
                JsonObject imageJson = image.getAsJsonObject();
                imageJson.addProperty("link", link(imageJson.get("link").getAsString()));
            }
            album.add("images", images);
            album.addProperty("images_count", images.size());
            // The album link points at this server rather than at imgur.com.
            album.addProperty("link", baseUrl + "imgur.com/a/" + hash);
            JsonObject answer = new JsonObject();
            answer.add("data", album);
            answer.addProperty("success", true);
            answer.addProperty("status", 200);
            sendJson(exchange, 200, answer);
            return;
        }
        sendJson(exchange, 404, imgurError("Unable to find an album with the id, " + hash, exchange, 404));
    }

    private JsonObject imgurError(String message, HttpExchange exchange, int status) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        error.addProperty("request", exchange.getRequestURI().getPath());
        error.addProperty("method", exchange.getRequestMethod());
        JsonObject answer = new JsonObject();
        answer.add("data", error);
        answer.addProperty("success", false);
        answer.addProperty("status", status);
        return answer;
    }

    /**
     * Ids match regardless of case; every "...Url" field of the item is made absolute.
     */
    private void gfycat(HttpExchange exchange, String id) throws IOException {
        for (JsonElement element : array("gfycats")) {
            JsonObject item = copy(element.getAsJsonObject());
            if (!item.get("gfyId").getAsString().equalsIgnoreCase(id)
                    && !(item.has("gfyName") && item.get("gfyName").getAsString().equalsIgnoreCase(id))) continue;
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (field.getKey().endsWith("Url")) item.addProperty(field.getKey(), link(field.getValue().getAsString()));
            }
            JsonObject answer = new JsonObject();
            answer.add("gfyItem", item);
            sendJson(exchange, 200, answer);
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("code", "NotFound");
        message.addProperty("description", "The resource could not be found");
        JsonObject answer = new JsonObject();
        answer.add("errorMessage", message);
        sendJson(exchange, 404, answer);
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        File file = new File(files, path).getCanonicalFile();
        if (!file.getPath().startsWith(files.getPath() + File.separator) || !file.isFile()) {
            sendJson(exchange, 404, error("Not Found", 404));
            return;
        }
        String name = file.getName().toLowerCase();
        // Only png, gif, jpeg and mp4 get their own media type; every other file is sent as
        // application/octet-stream, whatever type a real host would give it.
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /**
     * Gson 2.7 has no public deepCopy.
     */
    static JsonObject copy(JsonObject json) {
        return new JsonParser().parse(json.toString()).getAsJsonObject();
    }

    JsonArray array(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    /**
     * A reddit Listing of the items after the one named by "after", at most "limit" (default 25,
     * at most 100) of them, each name once. "after" in the answer names the last item when more
     * follow; "before" names the first when the client says by "count" that it saw items already.
     */
    static <T> JsonObject listing(List<T> ordered, Function<T, String> fullName, Function<T, JsonObject> child,
                                  Map<String, List<String>> query) {
        int limit = Math.max(1, Math.min(100, intParam(query, "limit", 25)));
        String afterName = param(query, "after");
        int start = 0;
        if (afterName != null) {
            start = ordered.size();
            for (int i = 0; i < ordered.size(); i++) {
                if (fullName.apply(ordered.get(i)).equals(afterName)) {
                    start = i + 1;
                    break;
                }
            }
        }
        JsonArray children = new JsonArray();
        Set<String> names = new HashSet<>();
        String first = null, last = null;
        int end = start;
        for (; end < ordered.size() && children.size() < limit; end++) {
            String name = fullName.apply(ordered.get(end));
            if (!names.add(name)) continue;
            children.add(child.apply(ordered.get(end)));
            if (first == null) first = name;
            last = name;
        }
        JsonObject data = new JsonObject();
        data.addProperty("modhash", "");
        data.addProperty("dist", children.size());
        data.add("children", children);
        data.addProperty("after", end < ordered.size() ? last : null);
        data.addProperty("before", intParam(query, "count", 0) > 0 ? first : null);
        JsonObject listing = new JsonObject();
        listing.addProperty("kind", "Listing");
        listing.add("data", data);
        return listing;
    }

    static JsonObject error(String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("error", code);
        return error;
    }

    /**
     * The last value given for the name, as reddit reads a repeated parameter; null if none.
     */
    static String param(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(values.size() - 1);
    }

    static int intParam(Map<String, List<String>> query, String name, int fallback) {
        try {
            return Integer.parseInt(param(query, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
