// Stand-in for JRAW 0.9 (net.dean.jraw): an error reported by reddit's API.
package net.dean.jraw;

/**
 * reddit answered, but with an error instead of the data asked for.
 */
public class ApiException extends Exception {

    public ApiException(String reason) {
        super(reason);
    }
}
