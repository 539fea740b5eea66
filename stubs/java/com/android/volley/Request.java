/*
 * Replacement for the HTTP library's request (library not served): one HTTP request, run on a
 * worker of its RequestQueue, its events posted to the main looper.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of all requests. Subclasses say how the answer becomes a T (parseResponse), and may send a
 * body (getBody), add headers in prepare() or read the body themselves (readBody).
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * Volley's DefaultRetryPolicy starts at 2500 ms, while this stub's requests default to 10000
     * ms.
     */
    private static final int DEFAULT_TIMEOUT_MS = 10000;
    private static final int DEFAULT_MAX_RETRIES = 1;
    private static final float DEFAULT_BACKOFF_MULT = 1f;

    private final int mMethod;
    private final String mUrl;
    private Listener<T> mListener;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private Object mTag;
    private DefaultRetryPolicy mRetryPolicy =
            new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    private volatile boolean mCanceled;

    public Request(int method, String url, Listener<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    /** Sets the callback (for requests built without one, e.g. by a downloader). */
    public void setListener(Listener<T> listener) {
        mListener = listener;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    /** Adds (or replaces) a request header. */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /**
     * Runs on the worker just before the request is sent. Subclasses add headers or get ready
     * here and call super; the base request has nothing to do.
     */
    public void prepare() {
    }

    /** Cancels the request: nothing more is delivered to its listener. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Body to send with POST, or null for none. */
    protected byte[] getBody() {
        return null;
    }

    /**
     * Reads the body of a 2xx answer on the worker. The default keeps it in memory; contentLength
     * is -1 when unknown.
     */
    protected NetworkResponse readBody(int statusCode, Map<String, String> headers, InputStream in,
                                       long contentLength) throws IOException {
        return new NetworkResponse(statusCode, BasicNetwork.readAll(in), headers);
    }

    /** Turns a 2xx answer into the result; runs on the worker. */
    protected abstract T parseResponse(NetworkResponse response) throws NetroidError;

    /** Posts a progress report to the listener (from the worker). */
    protected void postProgress(final long fileSize, final long downloadedSize) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!mCanceled) {
                    mListener.onProgressChange(fileSize, downloadedSize);
                }
            }
        });
    }

    int getMethod() {
        return mMethod;
    }

    String getUrl() {
        return mUrl;
    }

    Map<String, String> getHeaders() {
        return mHeaders;
    }

    DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /** Runs the whole request on the calling worker thread and posts its events. */
    void execute() {
        if (mCanceled) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!mCanceled) {
                    mListener.onPreExecute();
                }
            }
        });
        T result = null;
        NetroidError error = null;
        try {
            prepare();
            result = parseResponse(BasicNetwork.perform(this));
        } catch (NetroidError e) {
            error = e;
        } catch (RuntimeException e) {
            // 子类的 prepare/parse 出错也要让监听者收到结束
            error = new NetroidError("Request failed: " + e, e);
        }
        final T finalResult = result;
        final NetroidError finalError = error;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mCanceled) {
                    return;
                }
                if (finalError == null) {
                    mListener.onSuccess(finalResult);
                } else {
                    mListener.onError(finalError);
                }
                mListener.onFinish();
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
