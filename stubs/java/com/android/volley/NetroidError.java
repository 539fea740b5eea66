/*
 * Replacement for the HTTP library's error type (library not served): the failure of one request,
 * with the HTTP answer when there was one.
 */
package com.android.volley;

/** A failed request; subclasses tell timeouts, server errors and connection failures apart. */
public class NetroidError extends Exception {

    /** The HTTP answer, or null when none was received. */
    public final NetworkResponse networkResponse;

    public NetroidError(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }

    /** A non-2xx HTTP answer. */
    public NetroidError(NetworkResponse response) {
        super("HTTP status " + response.statusCode);
        networkResponse = response;
    }
}
