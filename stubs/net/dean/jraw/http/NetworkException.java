// Stand-in for JRAW 0.9 (net.dean.jraw.http): a request that did not get a good answer.
package net.dean.jraw.http;

/**
 * The connection failed, or the server answered outside 2xx (the message starts with the code).
 */
public class NetworkException extends RuntimeException {

    public NetworkException(int code, String message) {
        super(code + " " + message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
