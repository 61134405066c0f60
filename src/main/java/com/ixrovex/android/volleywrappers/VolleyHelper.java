/*
 * Lazily creates one started RequestQueue with a disk cache in the cache directory's volley
 * folder. Its HurlStack gives only multipart uploads a fixed-length output stream wrapped for
 * progress tracking. Every request enters through addToRequestQueue.
 */
package com.ixrovex.android.volleywrappers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One request queue for the whole app. Multipart uploads are streamed with a fixed length, so the
 * bytes they report are bytes handed to the connection, not to a memory buffer.
 */
public class VolleyHelper {

    private static VolleyHelper mInstance;
    private final RequestQueue mRequestQueue;

    private VolleyHelper(Context context) {
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack() {
            @Override
            protected OutputStream createOutputStream(Request<?> request, HttpURLConnection connection, int length) throws IOException {
                if (!(request instanceof VolleyMultipartRequestWithProgress)) {
                    return super.createOutputStream(request, connection, length);
                }
                // Setting the exact length keeps HttpURLConnection from buffering the whole body,
                // and it must happen before the stream is obtained. The stream is then passed to
                // trackProgress with the same length.
                connection.setFixedLengthStreamingMode(length);
                return ((VolleyMultipartRequestWithProgress) request).trackProgress(super.createOutputStream(request, connection, length), length);
            }
        }));
        mRequestQueue.start();
    }

    /**
     * Synchronized, so concurrent first calls still build just one queue. Keeping only the
     * application context means the singleton holds no Activity.
     */
    public static synchronized VolleyHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
