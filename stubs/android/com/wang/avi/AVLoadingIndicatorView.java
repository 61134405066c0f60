package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for AVLoadingIndicatorView of com.wang.avi:library, which is not served: three dots
 * that pulse in turn while the view is shown.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indicatorName and indicatorColor attributes the library reads are ignored here; the
        // dots are always gray.
        paint.setColor(Color.GRAY);
    }

    public void show() {
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        animate().alpha(0f).withEndAction(() -> setVisibility(GONE));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / 6f, getHeight() / 2f);
        double phase = SystemClock.uptimeMillis() / 200.0;
        for (int i = 0; i < 3; i++) {
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.sin(phase - i));
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, radius * scale, paint);
        }
        if (isShown()) postInvalidateOnAnimation();
    }
}
