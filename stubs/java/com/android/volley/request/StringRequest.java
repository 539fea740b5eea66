/*
 * Replacement for the HTTP library's text request (library not served): the answer's body as a
 * String.
 */
package com.android.volley.request;

import com.android.volley.Listener;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.nio.charset.Charset;

/** A request whose result is the body text, decoded by the response charset (default UTF-8). */
public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Listener<String> listener) {
        super(method, url, listener);
    }

    @Override
    protected String parseResponse(NetworkResponse response) {
        return decode(response);
    }

    /** Body text in the charset named by Content-Type, UTF-8 when none or unknown. */
    static String decode(NetworkResponse response) {
        Charset charset = Charset.forName("UTF-8");
        String contentType = response.headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        charset = Charset.forName(param.substring(8).replace("\"", "").trim());
                    } catch (IllegalArgumentException e) {
                        // unknown charset: keep UTF-8
                    }
                }
            }
        }
        return new String(response.data, charset);
    }
}
