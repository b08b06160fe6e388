// Stand-in for JRAW 0.9 (net.dean.jraw.http.oauth): tokens granted by reddit.
package net.dean.jraw.http.oauth;

/**
 * An access token, and the refresh token that renews it (null for a temporary grant).
 */
public class OAuthData {

    private final String accessToken;
    private final String refreshToken;

    public OAuthData(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
