// Stand-in for JRAW 0.9 (net.dean.jraw.http.oauth): an app's OAuth credentials.
package net.dean.jraw.http.oauth;

/**
 * An installed app has a client id and a redirect URL but no secret.
 */
public class Credentials {

    private final String clientId;
    private final String clientSecret;
    private final String redirectUrl;

    private Credentials(String clientId, String clientSecret, String redirectUrl) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUrl = redirectUrl;
    }

    public static Credentials installedApp(String clientId, String redirectUrl) {
        return new Credentials(clientId, "", redirectUrl);
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
