// Stand-in for JRAW 0.9 (net.dean.jraw.models): a multireddit.
package net.dean.jraw.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MultiReddit {

    private final JsonObject data;

    public MultiReddit(JsonObject data) {
        this.data = data;
    }

    public String getDisplayName() {
        return data.get("display_name").getAsString();
    }

    /**
     * The subreddits in the multireddit, in its order.
     */
    public List<MultiSubreddit> getSubreddits() {
        List<MultiSubreddit> subreddits = new ArrayList<>();
        for (JsonElement sub : data.getAsJsonArray("subreddits")) {
            subreddits.add(new MultiSubreddit(sub.getAsJsonObject()));
        }
        return subreddits;
    }
}
