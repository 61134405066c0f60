/*
 * Turns an existing RelativeLayout overlay into an in-layout loading indicator: the constructor
 * wires up the layout, show() makes it and its indeterminate ProgressBar visible, and dismiss()
 * hides both.
 */
package com.ixrovex.android.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixrovex.android.R;

public class AppProgressDialog {

    private Activity mActivity;

    private View mDialogView;
    private RelativeLayout layout_root;
    private ProgressBar progressBar;

    private final int HEADER_HEIGHT = 70;

    /**
     * dialogView must be a RelativeLayout holding a ProgressBar with id progressbar whose params
     * are RelativeLayout params, or the casts throw ClassCastException.
     */
    public AppProgressDialog(Activity activity, View dialogView) {
        mActivity = activity;
        mDialogView = dialogView;
        layout_root = (RelativeLayout) mDialogView;
        progressBar = (ProgressBar) mDialogView.findViewById(R.id.progressbar);

        ViewTreeObserver vto = layout_root.getViewTreeObserver();
        // Runs once, after the first layout pass when getHeight() is known, and unregisters itself
        // so later layouts do not move the bar again.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layout_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layout_root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

                // Get layout parameters
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

                // Set top margin
                params.topMargin = layout_root.getHeight() / 2 - (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        HEADER_HEIGHT,
                        metrics
                );

                // Apply parameters
                progressBar.setLayoutParams(params);
            }
        });

        // An empty listener still consumes taps, so touches on the overlay do not reach the views
        // beneath it.
        layout_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // block all clicks
            }
        });
    }

    public void show() {
        layout_root.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        layout_root.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}
