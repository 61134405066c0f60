/*
 * Every public call here ends in send or upload, which build a Volley request, add it to the
 * shared VolleyHelper queue and return at once. The listener's onSuccess and onError are passed
 * straight in as Volley's response and error listeners. GET params are moved into the query
 * string, and form POSTs let Volley encode the params as the body. JSON POSTs and chat-file PUTs
 * hand over ready-made bytes with their own content type, and file uploads go through the
 * multipart request with a progress listener. The background variants only forward to the matching
 * foreground methods.
 */
package com.ixrovex.android.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrovex.android.volleywrappers.VolleyHelper;
import com.ixrovex.android.volleywrappers.VolleyMultipartRequestWithProgress;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends requests through the shared Volley queue. Answers come on the main thread: a 2xx body as
 * text (charset from the response, ISO-8859-1 when it names none), anything else as the VolleyError,
 * which keeps the networkResponse of an HTTP error.
 */
public class HttpHelper {

    /**
     * Both methods run on the main thread, so slow work inside them holds up the UI.
     */
    public interface OnHttpResponseListener {
        void onSuccess(String response);

        void onError(VolleyError error);
    }

    public static void callGetWebService(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                         OnHttpResponseListener listener, Context context) {
        // Uri.Builder percent-encodes each entry, so /search with {q=a b} becomes /search?q=a%20b.
        // With several entries the order follows the HashMap's iteration, which is unspecified. A
        // null or empty map leaves url unchanged.
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        send(Request.Method.GET, url, params, null, null, headers, listener, context);
    }

    /** Params go as an application/x-www-form-urlencoded body. */
    public static void callPostWebService(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                          OnHttpResponseListener listener, Context context) {
        // Body and content type are null, so send falls back to Volley's defaults, which
        // form-encode getParams into the body. When params is null or empty, no body is sent.
        send(Request.Method.POST, url, params, null, null, headers, listener, context);
    }

    public static void callPostWebService(String url, JSONObject body, HashMap<String, String> headers,
                                          OnHttpResponseListener listener, Context context) {
        // body must be non-null. Its text is sent as UTF-8 bytes, and the explicit content type
        // replaces Volley's form default.
        send(Request.Method.POST, url, null, body.toString().getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8", headers, listener, context);
    }

    /**
     * For IntentServices, which end as soon as the request is queued. The answer still comes on the
     * main thread, where the callers' toasts and EventBus posts to the chat screen belong.
     */
    public static void callPostWebServiceFromBackground(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                                        OnHttpResponseListener listener, Context context) {
        // The queue belongs to the app-wide singleton, so the request stays queued after the
        // calling service has ended.
        callPostWebService(url, params, headers, listener, context);
    }

    public static void callPostWebServiceFromBackground(String url, JSONObject body, HashMap<String, String> headers,
                                                        OnHttpResponseListener listener, Context context) {
        callPostWebService(url, body, headers, listener, context);
    }

    /** fileName has no extension here: the file part is named fileName.fileExt. */
    public static void uploadFile(String url, HashMap<String, String> params, HashMap<String, String> headers,
                                  String fileName, String fileExt, byte[] data,
                                  VolleyMultipartRequestWithProgress.OnFileUploadProgressListener progressListener,
                                  OnHttpResponseListener listener, Context context) {
        // With fileName "photo" and fileExt "JPG", the part is named photo.JPG. upload then looks
        // up the MIME type from "jpg".
        upload(url, params, headers, fileName + "." + fileExt, fileExt, data, progressListener, listener, context);
    }

    /** fileName already ends with its extension. */
    public static void uploadFileWithProgress(String url, HashMap<String, String> headers, String fileName, String fileExt, byte[] data,
                                              VolleyMultipartRequestWithProgress.OnFileUploadProgressListener progressListener,
                                              OnHttpResponseListener listener, Context context) {
        // Sends no params, unlike uploadFile, and passes fileName unchanged.
        upload(url, null, headers, fileName, fileExt, data, progressListener, listener, context);
    }

    /** PUTs the raw bytes to a presigned URL, which carries its own authorisation. */
    public static void uploadChatFile(String url, String mimeType, byte[] data, OnHttpResponseListener listener, Context context) {
        // With no headers given, only Volley's defaults go out; mimeType becomes the body content
        // type and data is the whole body.
        send(Request.Method.PUT, url, null, data, mimeType, null, listener, context);
    }

    private static void upload(String url, HashMap<String, String> params, HashMap<String, String> headers,
                               String fileName, String fileExt, byte[] data,
                               VolleyMultipartRequestWithProgress.OnFileUploadProgressListener progressListener,
                               OnHttpResponseListener listener, Context context) {
        // The extension is lower-cased before lookup, so "JPG" and "jpg" map the same. An unknown
        // extension gives null, and the part is then typed application/octet-stream.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt.toLowerCase());
        VolleyHelper.getInstance(context).addToRequestQueue(new VolleyMultipartRequestWithProgress(url, headers, params,
                fileName, mimeType != null ? mimeType : "application/octet-stream", data, progressListener,
                listener::onSuccess, listener::onError));
    }

    /**
     * Builds an anonymous StringRequest whose overrides replace only what the caller supplies.
     * Each null argument falls back to the StringRequest default.
     */
    private static void send(int method, String url, final Map<String, String> params, final byte[] body,
                             final String contentType, final Map<String, String> headers,
                             OnHttpResponseListener listener, Context context) {
        VolleyHelper.getInstance(context).addToRequestQueue(new StringRequest(method, url, listener::onSuccess, listener::onError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A non-null map replaces Volley's default headers entirely rather than adding to
                // them.
                return headers != null ? headers : super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley's default getBody is the only reader of this, so params shape the body
                // only when body is null.
                return params;
            }

            @Override
            public String getBodyContentType() {
                return contentType != null ? contentType : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A null body lets Volley form-encode params. Otherwise the given bytes are sent
                // exactly as passed.
                return body != null ? body : super.getBody();
            }
        });
    }
}
