/*
 * Replacement for the HTTP library's response holder (library not served): status, body and
 * headers of one HTTP answer.
 */
package com.android.volley;

import java.util.Map;

/** One HTTP answer. Header names are matched case-insensitively. */
public class NetworkResponse {

    /** HTTP status code. */
    public final int statusCode;

    /** Body bytes (empty when there was none, or when the body went to a file). */
    public final byte[] data;

    /** Response headers, one value per name (repeated headers joined by ", "). */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
