/*
 * Adapts the material FloatingActionButton to MaterialSheetFab's AnimatedFab interface: the
 * library's show call with an offset moves the button by that translation, then shows it.
 */
package com.ixrovex.android.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gordonwong.materialsheetfab.AnimatedFab;

/**
 * FloatingActionButton that MaterialSheetFab can move and show; show() and hide() are inherited.
 */
public class Fab extends FloatingActionButton implements AnimatedFab {

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void show(float translationX, float translationY) {
        setTranslationX(translationX);
        setTranslationY(translationY);
        show();
    }
}
