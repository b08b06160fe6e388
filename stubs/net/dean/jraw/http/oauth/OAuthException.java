// Stand-in for JRAW 0.9 (net.dean.jraw.http.oauth): a refused OAuth step.
package net.dean.jraw.http.oauth;

import net.dean.jraw.ApiException;

/**
 * reddit refused a grant, or the user's redirect carried an error or another state.
 */
public class OAuthException extends ApiException {

    public OAuthException(String reason) {
        super(reason);
    }
}
