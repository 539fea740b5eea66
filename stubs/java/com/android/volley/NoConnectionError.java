/*
 * Replacement for the HTTP library's connection error (library not served): the request could not
 * reach the server (bad URL, unknown host, refused, or another I/O failure before an answer).
 */
package com.android.volley;

/** No answer could be obtained; carries no response. */
public class NoConnectionError extends NetroidError {

    public NoConnectionError(Throwable cause) {
        super("No connection: " + cause, cause);
    }
}
