/*
 * Replacement for the HTTP library's retry policy (library not served): timeout and retries of a
 * request.
 */
package com.android.volley;

/**
 * The first attempt uses initialTimeoutMs for both connect and read; after a timeout the request
 * is tried again up to maxNumRetries times, each time with the timeout multiplied by
 * backoffMultiplier.
 */
public class DefaultRetryPolicy {

    private final int mInitialTimeoutMs;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mInitialTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    /** Timeout of the given attempt (0 = first). */
    int timeoutForAttempt(int attempt) {
        // Volley adds timeout times multiplier on each retry, so 1f doubles the timeout; here 1f
        // keeps it unchanged.
        return (int) (mInitialTimeoutMs * Math.pow(mBackoffMultiplier, attempt));
    }

    int getMaxNumRetries() {
        return mMaxNumRetries;
    }
}
