/*
 * Replacement for the HTTP library's network layer (library not served): sends a request with
 * HttpURLConnection, to the host given by HostMapping (system property "wts.hosts").
 */
package com.android.volley;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Performs the HTTP exchange of a request, with the retries of its policy. Worker threads only. */
public final class BasicNetwork {

    private BasicNetwork() {
    }

    /** Returns the 2xx answer, or throws the matching NetroidError. */
    static NetworkResponse perform(Request<?> request) throws NetroidError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        for (int attempt = 0; ; attempt++) {
            try {
                return performOnce(request, policy.timeoutForAttempt(attempt));
            } catch (SocketTimeoutException e) {
                // Only timeouts are retried here. Volley's BasicNetwork also retries 401 and 403
                // answers as auth failures under the same policy.
                if (attempt >= policy.getMaxNumRetries() || request.isCanceled()) {
                    throw new TimeoutError(e);
                }
            }
        }
    }

    private static NetworkResponse performOnce(Request<?> request, int timeoutMs)
            throws SocketTimeoutException, NetroidError {
        HttpURLConnection conn = null;
        int status;
        Map<String, String> headers;
        try {
            conn = (HttpURLConnection) new URL(HostMapping.rewrite(request.getUrl())).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == Request.Method.POST) {
                conn.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body == null) {
                    body = new byte[0];
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            status = conn.getResponseCode();
            headers = readHeaders(conn);
        } catch (SocketTimeoutException e) {
            disconnect(conn);
            throw e;
        } catch (IOException e) {
            disconnect(conn);
            throw new NoConnectionError(e);
        }

        try {
            if (status >= 200 && status < 300) {
                return request.readBody(status, headers, conn.getInputStream(), conn.getContentLengthLong());
            }
            NetworkResponse response = new NetworkResponse(status, readAll(conn.getErrorStream()), headers);
            if (status >= 500) {
                throw new ServerError(response);
            }
            throw new NetroidError(response);
        } catch (SocketTimeoutException e) {
            disconnect(conn);
            throw e;
        } catch (IOException e) {
            disconnect(conn);
            throw new NetroidError("Failed reading the response: " + e, e);
        }
    }

    private static Map<String, String> readHeaders(HttpURLConnection conn) {
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            // the status line comes with a null name
            if (field.getKey() != null) {
                headers.put(field.getKey(), TextUtils.join(", ", field.getValue()));
            }
        }
        return headers;
    }

    /** Reads a stream to its end and closes it; a null stream gives an empty array. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    private static void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
