// Stand-in for JRAW 0.9 (net.dean.jraw.models): the signed-in account.
package net.dean.jraw.models;

import com.google.gson.JsonObject;

public class LoggedInAccount {

    private final JsonObject data;

    public LoggedInAccount(JsonObject data) {
        this.data = data;
    }

    /**
     * The account's name, such as "spez".
     */
    public String getFullName() {
        return data.get("name").getAsString();
    }
}
