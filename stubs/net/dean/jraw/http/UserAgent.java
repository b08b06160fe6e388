// Stand-in for JRAW 0.9 (net.dean.jraw.http): the User-Agent reddit asks clients to send.
package net.dean.jraw.http;

/**
 * Formats as "platform:appId:version (by /u/redditUsername)".
 */
public class UserAgent {

    private final String value;

    private UserAgent(String value) {
        this.value = value;
    }

    public static UserAgent of(String platform, String appId, String version, String redditUsername) {
        return new UserAgent(platform + ":" + appId + ":" + version + " (by /u/" + redditUsername + ")");
    }

    @Override
    public String toString() {
        return value;
    }
}
