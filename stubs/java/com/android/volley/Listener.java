/*
 * Replacement for the HTTP library's callback (library not served): receives the events of one
 * request on the main thread.
 */
package com.android.volley;

/**
 * Request callbacks, all on the main thread, in this order: onPreExecute, onProgressChange...,
 * onSuccess or onError, onFinish. A cancelled request calls nothing more.
 */
public abstract class Listener<T> {

    /** The request is about to be sent. */
    public void onPreExecute() {
    }

    /** The request is over (after onSuccess or onError). */
    public void onFinish() {
    }

    /** Download progress in bytes; fileSize is -1 when the server did not tell it. */
    public void onProgressChange(long fileSize, long downloadedSize) {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
        NetroidLog.e("Request failed: %s", error);
    }
}
