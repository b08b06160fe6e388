// Stand-in for reddit's subreddit listings (part of the stand-in server, see StandInServer).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders the data's posts as reddit does, each sort from the posts' own fields. A post gives id,
 * subreddit, title, url, thumbnail, ups, downs and either created_utc or age ("90m", "5h", "3d":
 * how long before the server started it was posted); over_18, num_comments, gilded, permalink
 * and preview (the path of its preview image) may be left out.
 */
class Listings {

    private static final long HOUR = 3600, DAY = 24 * HOUR;

    private final List<Post> posts = new ArrayList<>();
    private final Set<String> subreddits = new HashSet<>();

    Listings(StandInServer server) {
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement name : server.array("subreddits")) subreddits.add(name.getAsString().toLowerCase());
        for (JsonElement post : server.array("posts")) posts.add(new Post(server, post.getAsJsonObject(), now));
        for (Post post : posts) subreddits.add(post.subreddit.toLowerCase());
    }

    /**
     * One page of /r/{subs}/{sort}: subs is a name, names joined by "+" (unknown ones are left
     * out) or "all". Null when no name is a known subreddit.
     */
    JsonObject listing(String subs, String sort, Map<String, List<String>> query) {
        List<Post> pool = new ArrayList<>();
        if (subs.equalsIgnoreCase("all")) {
            pool.addAll(posts);
        } else {
            Set<String> names = new HashSet<>();
            for (String name : subs.toLowerCase().split("\\+")) {
                if (subreddits.contains(name)) names.add(name);
            }
            if (names.isEmpty()) return null;
            for (Post post : posts) {
                if (names.contains(post.subreddit.toLowerCase())) pool.add(post);
            }
        }

        long now = System.currentTimeMillis() / 1000;
        Comparator<Post> newest = Comparator.comparingLong((Post p) -> -p.created).thenComparing(p -> p.id);
        Comparator<Post> order;
        switch (sort) {
            case "new":
                order = newest;
                break;
            case "rising":
                // Posts of the last day, by votes and comments gathered per hour since posting.
                pool.removeIf(p -> now - p.created >= DAY);
                order = Comparator.comparingDouble((Post p) -> -(double) (p.score() + p.comments) * HOUR / Math.max(now - p.created, 60))
                        .thenComparing(newest);
                break;
            case "controversial":
                pool.removeIf(p -> now - p.created >= period(query));
                order = Comparator.comparingDouble((Post p) -> -p.controversy()).thenComparing(newest);
                break;
            case "top":
                pool.removeIf(p -> now - p.created >= period(query));
                order = Comparator.comparingInt((Post p) -> -p.score()).thenComparing(newest);
                break;
            case "gilded":
                pool.removeIf(p -> p.gilded <= 0);
                order = Comparator.comparingInt((Post p) -> -p.gilded).thenComparing(newest);
                break;
            default:
                order = Comparator.comparingDouble((Post p) -> -p.hot()).thenComparing(newest);
        }
        pool.sort(order);
        return StandInServer.listing(pool, p -> "t3_" + p.id, p -> {
            JsonObject child = new JsonObject();
            child.addProperty("kind", "t3");
            child.add("data", p.json);
            return child;
        }, query);
    }

    /**
     * The span t names (hour, day, week, month, year, all); day when t is missing or unknown.
     */
    private static long period(Map<String, List<String>> query) {
        String t = StandInServer.param(query, "t");
        if ("hour".equals(t)) return HOUR;
        if ("week".equals(t)) return 7 * DAY;
        if ("month".equals(t)) return 30 * DAY;
        if ("year".equals(t)) return 365 * DAY;
        if ("all".equals(t)) return Long.MAX_VALUE;
        return DAY;
    }

    private static final class Post {
        final String id, subreddit;
        final long created;
        final int ups, downs, comments, gilded;
        /** The post as a listing gives it. */
        final JsonObject json;

        Post(StandInServer server, JsonObject in, long now) {
            id = in.get("id").getAsString();
            subreddit = in.get("subreddit").getAsString();
            created = in.has("created_utc") ? in.get("created_utc").getAsLong() : now - seconds(in.get("age").getAsString());
            ups = number(in, "ups");
            downs = number(in, "downs");
            comments = number(in, "num_comments");
            gilded = number(in, "gilded");

            json = StandInServer.copy(in);
            json.remove("age");
            json.addProperty("name", "t3_" + id);
            json.addProperty("subreddit_name_prefixed", "r/" + subreddit);
            json.addProperty("created_utc", created);
            json.addProperty("created", created);
            json.addProperty("score", score());
            json.addProperty("ups", ups);
            json.addProperty("downs", downs);
            json.addProperty("num_comments", comments);
            json.addProperty("gilded", gilded);
            json.addProperty("over_18", in.has("over_18") && in.get("over_18").getAsBoolean());
            if (!in.has("permalink")) {
                String slug = in.get("title").getAsString().toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
                json.addProperty("permalink", "/r/" + subreddit + "/comments/" + id + "/" + slug + "/");
            }
            json.addProperty("url", server.link(in.get("url").getAsString()));
            json.addProperty("thumbnail", in.has("thumbnail") ? server.link(in.get("thumbnail").getAsString()) : "default");
            if (in.has("preview") && in.get("preview").isJsonPrimitive()) {
                JsonObject source = new JsonObject();
                source.addProperty("url", server.link(in.get("preview").getAsString()));
                JsonObject image = new JsonObject();
                image.add("source", source);
                image.addProperty("id", id);
                JsonArray images = new JsonArray();
                images.add(image);
                JsonObject preview = new JsonObject();
                preview.add("images", images);
                preview.addProperty("enabled", true);
                json.add("preview", preview);
            }
        }

        int score() {
            return ups - downs;
        }

        /**
         * reddit's hot rank: the order of magnitude of the score plus the posting time, where 12.5
         * hours weigh as much as ten times the votes.
         */
        double hot() {
            int score = score();
            // reddit rounds this sum to seven decimal places. Here it is not rounded, so fewer
            // posts tie and fall back to newest first.
            return Math.signum(score) * Math.log10(Math.max(Math.abs(score), 1)) + (created - 1134028003) / 45000.0;
        }

        /**
         * Many votes, split evenly, rank highest; a post with no down (or no up) votes has none.
         */
        double controversy() {
            if (ups <= 0 || downs <= 0) return 0;
            double balance = ups > downs ? (double) downs / ups : (double) ups / downs;
            return Math.pow(ups + downs, balance);
        }

        private static int number(JsonObject in, String name) {
            return in.has(name) ? in.get(name).getAsInt() : 0;
        }

        private static long seconds(String age) {
            long amount = Long.parseLong(age.substring(0, age.length() - 1));
            switch (age.charAt(age.length() - 1)) {
                case 'm': return amount * 60;
                case 'h': return amount * HOUR;
                case 'd': return amount * DAY;
                default: return Long.parseLong(age);
            }
        }
    }
}
