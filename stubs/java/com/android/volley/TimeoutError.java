/*
 * Replacement for the HTTP library's timeout error (library not served): the connect or a read
 * timed out on the last attempt.
 */
package com.android.volley;

/** Connect or read timeout; carries no response. */
public class TimeoutError extends NetroidError {

    public TimeoutError(Throwable cause) {
        super("Request timed out", cause);
    }
}
