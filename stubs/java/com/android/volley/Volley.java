/*
 * Replacement for the HTTP library's entry point (library not served): makes request queues built
 * on HttpURLConnection. Hosts are redirected by the system property "wts.hosts" (see HostMapping).
 */
package com.android.volley;

import android.content.Context;

/** Factory of request queues. */
public class Volley {

    private static final int THREAD_POOL_SIZE = 4;

    /** A new queue with its own worker pool; stack must be null (only the built-in stack exists). */
    public static RequestQueue newRequestQueue(Context context, Object stack) {
        // Ignores stack, unlike Volley, which uses a non-null one.
        return new RequestQueue(THREAD_POOL_SIZE);
    }
}
