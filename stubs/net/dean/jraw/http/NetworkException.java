// Stand-in for JRAW 0.9 (net.dean.jraw.http): a request that did not get a good answer.
package net.dean.jraw.http;

/**
 * The connection failed, or the server answered outside 2xx (code, or 0 when nothing came back).
 */
public class NetworkException extends RuntimeException {

    private final int code;

    public NetworkException(int code, String message) {
        super(code + " " + message);
        this.code = code;
    }

    public NetworkException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
