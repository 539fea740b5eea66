/*
 * Replacement for the HTTP library's download request (library not served): streams the answer
 * into a file, reporting progress.
 */
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * GET url and write the body to storeFilePath (parent folders are created). Progress is reported
 * as (Content-Length or -1, bytes written); success once the whole body is in the file.
 */
public class FileDownloadRequest extends Request<Void> {

    /** Bytes between two progress reports. */
    private static final int PROGRESS_STEP = 64 * 1024;

    private final File mStoreFile;

    public FileDownloadRequest(String storeFilePath, String url) {
        super(Method.GET, url, null);
        mStoreFile = new File(storeFilePath);
    }

    @Override
    public void prepare() {
        File parent = mStoreFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        super.prepare();
    }

    @Override
    protected NetworkResponse readBody(int statusCode, Map<String, String> headers, InputStream in,
                                       long contentLength) throws IOException {
        long done = 0;
        long reported = 0;
        // Writes straight into the target file on every attempt, whereas the library's download
        // request fills a .tmp file, resumes it with a Range header and renames it when done.
        OutputStream out = new FileOutputStream(mStoreFile);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (isCanceled()) {
                    throw new IOException("Download canceled");
                }
                out.write(buffer, 0, n);
                done += n;
                if (done - reported >= PROGRESS_STEP) {
                    reported = done;
                    postProgress(contentLength, done);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (contentLength >= 0 && done != contentLength) {
            throw new IOException("Download incomplete: " + done + " of " + contentLength + " bytes");
        }
        if (done > reported) {
            postProgress(contentLength, done);
        }
        return new NetworkResponse(statusCode, new byte[0], headers);
    }

    @Override
    protected Void parseResponse(NetworkResponse response) {
        return null;
    }
}
