/*
 * Replacement for the HTTP library's JSON request (library not served): sends a JSON object and
 * parses the answer as one.
 */
package com.android.volley.request;

import com.android.volley.Listener;
import com.android.volley.NetroidError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/** Sends jsonRequest (when non-null) as the body; the result is the answer parsed as a JSONObject. */
public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject mJsonRequest;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Listener<JSONObject> listener) {
        super(method, url, listener);
        mJsonRequest = jsonRequest;
    }

    @Override
    public void prepare() {
        if (mJsonRequest != null) {
            addHeader("Content-Type", "application/json; charset=utf-8");
        }
        super.prepare();
    }

    @Override
    protected byte[] getBody() {
        return mJsonRequest == null ? null : mJsonRequest.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected JSONObject parseResponse(NetworkResponse response) throws NetroidError {
        try {
            return new JSONObject(StringRequest.decode(response));
        } catch (JSONException e) {
            throw new NetroidError("Response is not a JSON object: " + e.getMessage(), e);
        }
    }
}
