/*
 * Replacement for the HTTP library's server error (library not served): an HTTP 5xx answer.
 */
package com.android.volley;

/** HTTP 5xx; carries the response. */
public class ServerError extends NetroidError {

    public ServerError(NetworkResponse response) {
        super(response);
    }
}
