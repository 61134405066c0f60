package com.ixrovex.android.utils;

import android.widget.TextView;

public class CharsPerLineUtil {

    /**
     * How many characters of the view's text fit on one line of its laid-out width.
     */
    public static int getMaxCharsPerLine(TextView textView) {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        return textView.getPaint().breakText(textView.getText().toString(), true, width, null);
    }
}
