/*
 * Each constructor fills the placeholder view's four children once; show and hide then only toggle
 * its visibility. The title is set in the bold typeface and the subtitle and hint in the regular
 * one. The string-resource constructor resolves its ids through the activity and delegates to the
 * String one.
 */
package com.ixrovex.android.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovex.android.R;

/**
 * Fills a layout_placeholder view (image, title, subtitle, hint) shown in place of an empty list.
 */
public class PlaceHolderForEmptyList {

    private final View placeholder;

    public PlaceHolderForEmptyList(Activity activity, View placeholder, int titleRes, int subtitleRes, int hintRes,
                                   int imageRes, Typeface regular, Typeface bold) {
        this(activity, placeholder, activity.getString(titleRes), activity.getString(subtitleRes),
                activity.getString(hintRes), imageRes, regular, bold);
    }

    /**
     * placeholder must contain img_placeholder and the three text ids. If one is missing,
     * findViewById returns null and the constructor throws.
     */
    public PlaceHolderForEmptyList(Activity activity, View placeholder, String title, String subtitle, String hint,
                                   int imageRes, Typeface regular, Typeface bold) {
        this.placeholder = placeholder;
        ((ImageView) placeholder.findViewById(R.id.img_placeholder)).setImageResource(imageRes);
        setText(R.id.txt_placeholder_title, title, bold);
        setText(R.id.txt_placeholder_subtitle, subtitle, regular);
        setText(R.id.txt_placeholder_hint, hint, regular);
    }

    private void setText(int id, String text, Typeface typeface) {
        TextView textView = placeholder.findViewById(id);
        textView.setText(text);
        textView.setTypeface(typeface);
    }

    public void show() {
        placeholder.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE removes the placeholder from layout, so the list can take its space.
        placeholder.setVisibility(View.GONE);
    }
}
