// Stand-in for JRAW 0.9 (net.dean.jraw.models): a subreddit as a multireddit lists it.
package net.dean.jraw.models;

import com.google.gson.JsonObject;

public class MultiSubreddit {

    private final JsonObject data;

    public MultiSubreddit(JsonObject data) {
        this.data = data;
    }

    public String getDisplayName() {
        return data.get("name").getAsString();
    }
}
