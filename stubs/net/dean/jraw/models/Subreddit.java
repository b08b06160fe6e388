// Stand-in for JRAW 0.9 (net.dean.jraw.models): a subreddit.
package net.dean.jraw.models;

import com.google.gson.JsonObject;

public class Subreddit {

    private final JsonObject data;

    public Subreddit(JsonObject data) {
        this.data = data;
    }

    public String getDisplayName() {
        return data.get("display_name").getAsString();
    }
}
