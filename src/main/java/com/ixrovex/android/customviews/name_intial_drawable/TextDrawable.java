/*
 * Draws the oval filled with the background colour through ShapeDrawable, then the text on top
 * with its own anti-aliased, centre-aligned paint.
 */
package com.ixrovex.android.customviews.name_intial_drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A coloured circle with text (initials) centred in its bounds.
 */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text, int bgColor, int textColor, float textSizePx) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(bgColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSizePx);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The baseline sits below the centre by half the negative sum of ascent and descent:
        // ascent -30 and descent 8 put it 11 px below, so the glyphs are centred vertically.
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
