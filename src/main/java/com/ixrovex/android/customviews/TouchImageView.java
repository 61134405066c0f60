/*
 * Keeps a single matrix for the image and a scale relative to the fitted size, and fitImage resets
 * both whenever the drawable or the view size changes. Pinch and double tap go through zoom, which
 * clamps the scale between the fit and four times it, while drags translate the matrix directly.
 * After each change keepInView shifts the image so it stays centred or edge to edge. Every touch
 * event goes to both detectors and is consumed.
 */
package com.ixrovex.android.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image and lets the user zoom it (pinch, double tap) and pan it.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper bound of scale; a double tap at the fitted size zooms to half of it, 2x.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix imageMatrix = new Matrix();
    /**
     * 1 means fitted to the view; zoom keeps it between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through the matrix this class sets.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above the fit, a double tap returns to the fit; at the fit it zooms to 2x around
                // the tap point.
                if (scale > 1f) fitImage();
                else zoom(MAX_SCALE / 2, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives distances as last position minus current, so they are
                // negated to make the image follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Also reached from the super constructor, before the fields are set.
        if (imageMatrix == null || d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0) return;
        // CENTER scales the whole drawable to fit inside the view, keeping its aspect ratio, and
        // centres it; e.g. a 200x100 image in a 400x400 view gets scale 2 and a 100 px top offset.
        imageMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(imageMatrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the target, then scales by the new/old ratio so the matrix matches the clamped
        // step: at scale 3 a factor of 2 gives 4 and a post-scale of 4/3.
        float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        imageMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        keepInView();
    }

    /**
     * Centres the image along an axis where it is smaller than the view, otherwise leaves no gap
     * at its edges.
     */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageMatrix.mapRect(r);
        imageMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private static float shift(float start, float end, int size) {
        // An image that fits is centred: start 50 and end 250 in a size of 400 give (400-250-50)/2
        // = 50, moving it to 100..300.
        if (end - start <= size) return (size - end - start) / 2;
        // A larger image is pulled back to close a gap at its start, or pushed forward to close
        // one at its end; otherwise it is not moved.
        if (start > 0) return -start;
        return end < size ? size - end : 0;
    }
}
