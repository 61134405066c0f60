package com.ixrovex.android.utils;

import android.content.Context;

import java.net.URLConnection;

public class CommonUtils {

    /**
     * The extension of the file name without the dot, lower case; "" when there is none.
     */
    public static String getFileExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * The MIME type for the file name's extension, e.g. "image/jpeg"; null when unknown.
     */
    public static String getMimeType(String path, Context context) {
        return URLConnection.guessContentTypeFromName(path);
    }
}
