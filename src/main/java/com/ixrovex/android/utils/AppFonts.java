package com.ixrovex.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Typefaces are cached by asset path, so each font file is read from assets only once.
 */
public class AppFonts {

    // This is a cache of the loaded fonts
    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    // This will return the available typeface to use
    public static Typeface get(String name, Context context) {

        // Check the cache first
        Typeface typeface = fontCache.get(name);
        // Hashtable locks each call but not this check-then-put pair. Two threads may both load
        // the font, and the later put wins.
        if(typeface == null) {
            try {
                // Load typeface from assets and put it in the cache
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                // Failures are not cached, so a missing asset is retried and returns null on every
                // call.
                return null;
            }
            fontCache.put(name, typeface);
        }

        return typeface;
    }
}
