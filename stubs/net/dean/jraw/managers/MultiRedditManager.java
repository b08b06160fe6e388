// Stand-in for JRAW 0.9 (net.dean.jraw.managers): the signed-in user's multireddits.
package net.dean.jraw.managers;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.ApiException;
import net.dean.jraw.RedditClient;
import net.dean.jraw.http.NetworkException;
import net.dean.jraw.models.MultiReddit;

public class MultiRedditManager {

    private final RedditClient reddit;

    public MultiRedditManager(RedditClient reddit) {
        this.reddit = reddit;
    }

    /**
     * The multireddits the signed-in user owns.
     */
    public List<MultiReddit> mine() throws NetworkException, ApiException {
        JsonElement answer = reddit.get("api/multi/mine");
        if (!answer.isJsonArray()) throw new ApiException("no multireddit list in the answer");
        List<MultiReddit> multis = new ArrayList<>();
        for (JsonElement multi : answer.getAsJsonArray()) {
            multis.add(new MultiReddit(multi.getAsJsonObject().getAsJsonObject("data")));
        }
        return multis;
    }
}
