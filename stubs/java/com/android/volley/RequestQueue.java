/*
 * Replacement for the HTTP library's request queue (library not served): runs requests on a small
 * fixed pool of worker threads.
 */
package com.android.volley;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A queue of requests, each run on one of the queue's worker threads. */
public class RequestQueue {

    private static final AtomicInteger sThreadCount = new AtomicInteger();

    private final ThreadPoolExecutor mExecutor;
    /** Requests queued or running. */
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

    RequestQueue(int threadPoolSize) {
        mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "Volley-" + sThreadCount.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // idle workers go away, so queues that are no longer used hold no threads
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /** Queues the request and returns it. */
    public <T> Request<T> add(final Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        // Every request goes straight to a worker thread; Volley's queue first serves cacheable
        // requests from its disk cache, and this queue has no cache.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request.execute();
                } finally {
                    synchronized (mCurrentRequests) {
                        mCurrentRequests.remove(request);
                    }
                }
            }
        });
        return request;
    }

    /** Cancels every queued or running request whose tag equals the given one. */
    public void cancelAll(Object tag) {
        List<Request<?>> requests;
        synchronized (mCurrentRequests) {
            requests = new ArrayList<Request<?>>(mCurrentRequests);
        }
        for (Request<?> request : requests) {
            // A null tag here cancels the requests whose tag is null, whereas Volley's cancelAll
            // throws IllegalArgumentException for a null tag.
            if (Objects.equals(tag, request.getTag())) {
                request.cancel();
            }
        }
    }
}
