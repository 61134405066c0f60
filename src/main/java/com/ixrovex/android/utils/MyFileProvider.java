package com.ixrovex.android.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider (authority = package + ".provider", paths in res/xml/provider_paths.xml).
 */
public class MyFileProvider extends FileProvider {

    /**
     * A content Uri other apps (camera, cropper) can be granted access to.
     */
    public static Uri getResolvedContentUri(File file, Context context) {
        return getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
