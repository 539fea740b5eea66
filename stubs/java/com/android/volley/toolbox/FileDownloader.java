/*
 * Replacement for the HTTP library's download manager (library not served): queues downloads on a
 * RequestQueue, a limited number at a time.
 */
package com.android.volley.toolbox;

import com.android.volley.Listener;
import com.android.volley.NetroidError;
import com.android.volley.RequestQueue;
import com.android.volley.request.FileDownloadRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Runs at most parallelTaskCount of its downloads at once; the others wait their turn. */
public class FileDownloader {

    private final RequestQueue mQueue;
    private final int mParallelTaskCount;
    private final LinkedList<FileDownloadRequest> mWaiting = new LinkedList<FileDownloadRequest>();
    private final List<FileDownloadRequest> mRunning = new ArrayList<FileDownloadRequest>();

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        mQueue = queue;
        mParallelTaskCount = parallelTaskCount;
    }

    /** Queues a download of url into storeFilePath. */
    public synchronized void add(String storeFilePath, String url, Listener<Void> listener) {
        FileDownloadRequest request = buildRequest(storeFilePath, url);
        request.setListener(new TaskListener(request, listener));
        mWaiting.add(request);
        schedule();
    }

    /** Builds the request of one download; override to customise it. */
    public FileDownloadRequest buildRequest(String storeFilePath, String url) {
        return new FileDownloadRequest(storeFilePath, url);
    }

    /** Cancels every download of this downloader, waiting or running. */
    public synchronized void clearAll() {
        for (FileDownloadRequest request : mRunning) {
            request.cancel();
        }
        mRunning.clear();
        mWaiting.clear();
    }

    private synchronized void schedule() {
        while (mRunning.size() < mParallelTaskCount && !mWaiting.isEmpty()) {
            FileDownloadRequest request = mWaiting.poll();
            mRunning.add(request);
            mQueue.add(request);
        }
    }

    private synchronized void taskDone(FileDownloadRequest request) {
        if (mRunning.remove(request)) {
            schedule();
        }
    }

    /** Passes every event on, and frees the slot when the download is over. */
    private class TaskListener extends Listener<Void> {

        private final FileDownloadRequest mRequest;
        private final Listener<Void> mListener;

        TaskListener(FileDownloadRequest request, Listener<Void> listener) {
            mRequest = request;
            mListener = listener;
        }

        @Override
        public void onPreExecute() {
            mListener.onPreExecute();
        }

        @Override
        public void onProgressChange(long fileSize, long downloadedSize) {
            mListener.onProgressChange(fileSize, downloadedSize);
        }

        @Override
        public void onSuccess(Void response) {
            mListener.onSuccess(response);
        }

        @Override
        public void onError(NetroidError error) {
            mListener.onError(error);
        }

        @Override
        public void onFinish() {
            mListener.onFinish();
            taskDone(mRequest);
        }
    }
}
