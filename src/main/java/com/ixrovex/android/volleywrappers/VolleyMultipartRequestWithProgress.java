/*
 * Volley string request that sends a multipart/form-data POST body, built in one piece in getBody.
 * The boundary is fixed when the object is created, so the header from getBodyContentType and the
 * delimiters inside getBody always match. Headers come from the caller's map when one is given.
 * trackProgress wraps an output stream so that a large write goes out in chunks, and the listener
 * gets the running byte count after each chunk.
 */
package com.ixrovex.android.volleywrappers;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs multipart/form-data: one text part per param, then the bytes as the part "file". The
 * progress listener gets the body bytes written so far, on the network thread.
 */
public class VolleyMultipartRequestWithProgress extends StringRequest {

    public interface OnFileUploadProgressListener {
        void onFileUploadProgress(int progress);
    }

    /**
     * Set once per instance; getBodyContentType and getBody must use this same string, or the
     * server cannot find the parts.
     */
    private final String mBoundary = "volley-" + System.currentTimeMillis();
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final String mFileName;
    private final String mMimeType;
    private final byte[] mData;
    private final OnFileUploadProgressListener mProgressListener;

    public VolleyMultipartRequestWithProgress(String url, Map<String, String> headers, Map<String, String> params,
                                              String fileName, String mimeType, byte[] data,
                                              OnFileUploadProgressListener progressListener,
                                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mHeaders = headers;
        mParams = params;
        mFileName = fileName;
        mMimeType = mimeType;
        mData = data;
        mProgressListener = progressListener;
        // A retried upload would create the resource twice.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's base headers; a non-null map is returned as given,
        // even when it is empty.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        // The text before the file bytes: one part per param, in the map's iteration order, then
        // the file part's own headers.
        StringBuilder head = new StringBuilder();
        if (mParams != null) {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                // Each param part reads "--<boundary>", CRLF, the Content-Disposition line, a
                // blank line, the value, then CRLF. Keys and values are inserted as they are.
                head.append("--").append(mBoundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(param.getKey()).append("\"\r\n\r\n").append(param.getValue()).append("\r\n");
            }
        }
        head.append("--").append(mBoundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(mFileName).append("\"\r\nContent-Type: ").append(mMimeType).append("\r\n\r\n");
        byte[] start = head.toString().getBytes(StandardCharsets.UTF_8);
        // The leading CRLF ends the file bytes, and the trailing "--" marks the closing delimiter.
        byte[] end = ("\r\n--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // The array is sized exactly: for example, a 120-byte head, 6 data bytes and a 25-byte
        // closing delimiter give 151 bytes. mData must be non-null, because mData.length is read
        // here.
        return ByteBuffer.allocate(start.length + mData.length + end.length).put(start).put(mData).put(end).array();
    }

    /** Writes in about a hundred steps and reports the running total after each. */
    OutputStream trackProgress(OutputStream out, final int length) {
        // Aims at about a hundred callbacks but never uses chunks under 8192 bytes. For length
        // 2,000,000 the step is 20,000; for length 100,000, 1,000 is raised to 8192, so 13
        // callbacks.
        final int step = Math.max(length / 100, 8192);
        return new FilterOutputStream(out) {
            // Accumulates across every array write through this wrapper, not per call.
            private int written;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Splits one write into step-sized chunks, with a shorter last one. With off 0,
                // len 20,000 and step 8192, the chunks are 8192, 8192 and 3616.
                for (int end = off + len; off < end; off += step) {
                    int n = Math.min(step, end - off);
                    // Writes the whole chunk to the wrapped stream in one call instead of going
                    // through FilterOutputStream's byte-at-a-time array write.
                    out.write(b, off, n);
                    written += n;
                    if (mProgressListener != null) {
                        // Passes the cumulative number of bytes written, not a percentage.
                        mProgressListener.onFileUploadProgress(written);
                    }
                }
            }
        };
    }
}
