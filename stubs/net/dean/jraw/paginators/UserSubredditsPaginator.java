// Stand-in for JRAW 0.9 (net.dean.jraw.paginators): pages of the signed-in user's subreddits.
package net.dean.jraw.paginators;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.RedditClient;
import net.dean.jraw.http.NetworkException;
import net.dean.jraw.models.Subreddit;

/**
 * Walks /subreddits/mine/{where} ("subscriber", "contributor" or "moderator") page by page; there
 * is a next page until reddit answers one without an after tag.
 */
public class UserSubredditsPaginator {

    private final RedditClient reddit;
    private final String where;
    private int limit = 25;
    private String after;
    private boolean started;

    public UserSubredditsPaginator(RedditClient reddit, String where) {
        this.reddit = reddit;
        this.where = where;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean hasNext() {
        return !started || after != null;
    }

    /**
     * Returns a plain list of the page's subreddits, where JRAW's Paginator.next gives a Listing.
     */
    public List<Subreddit> next() throws NetworkException {
        JsonObject listing = reddit.get("subreddits/mine/" + where, "limit", String.valueOf(limit), "after", after)
                .getAsJsonObject().getAsJsonObject("data");
        started = true;
        after = listing.has("after") && !listing.get("after").isJsonNull() ? listing.get("after").getAsString() : null;
        List<Subreddit> subreddits = new ArrayList<>();
        for (JsonElement child : listing.getAsJsonArray("children")) {
            subreddits.add(new Subreddit(child.getAsJsonObject().getAsJsonObject("data")));
        }
        return subreddits;
    }
}
