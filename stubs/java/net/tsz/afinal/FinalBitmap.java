/*
 * Replacement for the image loader library (library not served): loads http(s) and local images
 * off the main thread, down-sampled, into ImageViews. Web addresses go through the host setting
 * "wts.hosts" (com.android.volley.HostMapping).
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.BasicNetwork;
import com.android.volley.HostMapping;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Image loader shared by the whole app. display() shows the image of a uri in a view; the view
 * keeps only the image of the uri it was given last. A view whose tag is a View (a loading layer)
 * gets that layer shown while loading and hidden afterwards.
 */
public class FinalBitmap {

    private static final String TAG = "FinalBitmap";
    /** Longest side of a decoded image, about. */
    private static final int MAX_SIDE = 1280;
    private static final int TIMEOUT_MS = 15000;

    public static FinalBitmap mFinalBitmap = new FinalBitmap();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    /** Last uri given to each view. */
    private final Map<ImageView, String> mLastUri =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private FinalBitmap() {
    }

    /** The shared loader. */
    public static FinalBitmap create(Context context) {
        return mFinalBitmap;
    }

    /** Loads the image of uri (http://, https://, file:// or an absolute path) into view. */
    public void display(final ImageView view, final String uri) {
        mLastUri.put(view, uri);
        final View loading = view.getTag() instanceof View ? (View) view.getTag() : null;
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        // Every call downloads and decodes the image again, whereas afinal keeps decoded images in
        // a memory cache and downloads in a disk cache; this stub caches nothing.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = load(uri);
                } catch (Exception e) {
                    Log.w(TAG, "cannot load " + uri, e);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 期间换了图片的 view 不再设置旧图
                        if (!Objects.equals(uri, mLastUri.get(view))) {
                            return;
                        }
                        // A failed load leaves whatever image the view already had, whereas afinal
                        // shows its load-fail image when one is configured.
                        if (result != null) {
                            view.setImageBitmap(result);
                        }
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri) throws IOException {
        byte[] data;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            data = download(uri);
        } else if (uri.startsWith("file://")) {
            return decodeFile(uri.substring("file://".length()));
        } else if (uri.startsWith("/")) {
            return decodeFile(uri);
        } else {
            throw new IOException("unsupported uri");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return checked(BitmapFactory.decodeByteArray(data, 0, data.length, options));
    }

    private static Bitmap decodeFile(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return checked(BitmapFactory.decodeFile(path, options));
    }

    /** Power of two that brings the longest side down to MAX_SIDE or less. */
    private static int sampleSize(BitmapFactory.Options bounds) {
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap checked(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("not a decodable image");
        }
        return bitmap;
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HostMapping.rewrite(uri)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP status " + status);
            }
            return BasicNetwork.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
