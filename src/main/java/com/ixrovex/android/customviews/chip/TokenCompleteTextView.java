/*
 * Keeps a list of objects inside the editable text, each as a three-character run covered by a
 * TokenSpan that measures and draws a view for the object. A TextWatcher set up by the constructor
 * turns edits into chip changes: a chip whose text is touched is deleted whole, and a single typed
 * split char is removed and handed to performCompletion. Chip order is the order of span starts,
 * and tokenStart() marks where the typed text begins. Every insert and removal goes through
 * insertToken or removeSpan, which are the only places the TokenListener is called.
 */
package com.ixrovex.android.customviews.chip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text field holding objects as chips. Each chip is the text "§, " covered by a span that draws
 * getViewForObject(object); the typed text after the last chip is the completion text, turned
 * into a chip by defaultObject() when a split char is typed or performCompletion() is called.
 */
public abstract class TokenCompleteTextView<T> extends AppCompatMultiAutoCompleteTextView {

    /**
     * None leaves taps to the text field; SelectDeselect makes a tap on a chip toggle its view's
     * selected state, which the Delete key then acts on.
     */
    public enum TokenClickStyle { None, SelectDeselect }

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);
    }

    /**
     * Three characters per chip, inserted in one step, so the watcher never takes a chip insert
     * for a typed split char.
     */
    private static final String TOKEN_TEXT = "§, ";

    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private TokenListener<T> tokenListener;
    /**
     * A negative limit means no limit; 0 allows no chips at all.
     */
    private int tokenLimit = -1;
    private char[] splitChar = {','};
    private boolean allowCollapse = true;
    private final ArrayList<TokenSpan> brokenSpans = new ArrayList<>();
    /**
     * Passed from onTextChanged to afterTextChanged of the same edit; -1 means no split char was
     * typed.
     */
    private int splitCharAt = -1;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A chip whose text is edited or deleted in part is removed as a whole.
                if (count > 0) {
                    for (TokenSpan span : getText().getSpans(start, start + count, TokenSpan.class)) brokenSpans.add(span);
                }
            }

            // Example: typing ',' at the end gives before 0, count 1; an IME replacing "ab" with
            // "ab," gives before 2, count 3; both record the comma's index.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One char more, ending in a split char: typed directly or committed by the IME.
                if (count - before == 1 && isSplitChar(s.charAt(start + count - 1))) splitCharAt = start + count - 1;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copied and cleared before the loop because removeSpan deletes text, which runs
                // this watcher again and would add to or clear the list while it is being walked.
                ArrayList<TokenSpan> broken = new ArrayList<>(brokenSpans);
                brokenSpans.clear();
                for (TokenSpan span : broken) removeSpan(span);
                // Read and reset first for the same reason, since delete and performCompletion
                // re-enter the watcher; the bound check skips a position that lies past the text
                // once broken chips are gone.
                int split = splitCharAt;
                splitCharAt = -1;
                if (split >= 0 && split < s.length()) {
                    // The split char is removed before completion so it is not part of the chip
                    // text; it stays removed even when no chip is made.
                    s.delete(split, split + 1);
                    performCompletion();
                }
            }
        });
    }

    protected abstract View getViewForObject(T object);

    /**
     * The object for the typed text, or null when the text makes no chip.
     */
    protected abstract T defaultObject(String completionText);

    /**
     * Used by removeObject; subclasses can match on a key other than equals. It calls
     * token.equals, so token must not be null.
     */
    protected boolean isSameObject(T token, T object) {
        return token.equals(object);
    }

    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) {
        this.tokenClickStyle = tokenClickStyle;
    }

    /**
     * When allowed, the field shrinks to one line while it is not focused.
     */
    public void allowCollapse(boolean allowCollapse) {
        this.allowCollapse = allowCollapse;
        // Integer.MAX_VALUE lifts the line limit; applied at once so a change made while unfocused
        // shows without waiting for a focus change.
        setMaxLines(allowCollapse && !hasFocus() ? 1 : Integer.MAX_VALUE);
    }

    public void setTokenLimit(int tokenLimit) {
        this.tokenLimit = tokenLimit;
    }

    public void setSplitChar(char[] splitChar) {
        this.splitChar = splitChar;
    }

    public void setTokenListener(TokenListener<T> tokenListener) {
        this.tokenListener = tokenListener;
    }

    public List<T> getObjects() {
        ArrayList<T> objects = new ArrayList<>();
        // Order of the chips in the text, not the order they were added.
        for (TokenSpan span : sortedSpans()) objects.add(span.token);
        return objects;
    }

    public void addObject(T object) {
        // Goes after the last chip before the cursor, ahead of any typed text; dropped without a
        // listener call when the limit is reached.
        insertToken(object, tokenStart());
    }

    public void removeObject(T object) {
        // Only the first matching chip is removed.
        for (TokenSpan span : sortedSpans()) {
            if (isSameObject(span.token, object)) {
                removeSpan(span);
                return;
            }
        }
    }

    /**
     * Turns the typed text into a chip (no adapter list is used).
     */
    @Override
    public void performCompletion() {
        String text = currentCompletionText();
        // Example: text "§, ab" with a chip on 0..3 and the cursor at 5 gives the completion text
        // "ab"; 3..5 is deleted and the new chip goes in at 3, giving "§, §, ". Blank text or a
        // null object leaves the text unchanged.
        T object = text.length() > 0 ? defaultObject(text) : null;
        if (object != null && !limitReached()) {
            int start = tokenStart();
            getText().delete(start, getCorrectedTokenEnd());
            insertToken(object, start);
        }
    }

    public String currentCompletionText() {
        // Only the part up to the cursor, trimmed; text after the cursor is not included.
        return getText().subSequence(tokenStart(), getCorrectedTokenEnd()).toString().trim();
    }

    public int getCorrectedTokenEnd() {
        int end = getSelectionEnd();
        // getSelectionEnd is -1 with no selection, which falls back to the end of the text.
        return end < 0 ? getText().length() : end;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tokenClickStyle == TokenClickStyle.SelectDeselect && event.getAction() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            TokenSpan[] spans = getText().getSpans(offset, offset, TokenSpan.class);
            // An empty range finds every chip touching the offset, so a tap on the border between
            // two chips can return both; the second is used unless the first starts at the offset.
            if (spans.length > 1 && getText().getSpanStart(spans[0]) != offset) spans[0] = spans[1];
            if (spans.length > 0) {
                // The span draws the view itself, so the field must redraw to show the new state;
                // returning true keeps the tap from reaching the text field.
                spans[0].view.setSelected(!spans[0].view.isSelected());
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Delete removes the selected chips.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean removed = false;
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // sortedSpans returns a fresh array, so removing chips inside the loop does not
            // disturb it.
            for (TokenSpan span : sortedSpans()) {
                if (span.view.isSelected()) {
                    removeSpan(span);
                    removed = true;
                }
            }
        }
        // Consumed when any chip was removed, so the key does not also delete a character.
        return removed || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setMaxLines(allowCollapse && !focused ? 1 : Integer.MAX_VALUE);
    }

    private boolean isSplitChar(char c) {
        for (char split : splitChar) if (split == c) return true;
        return false;
    }

    private boolean limitReached() {
        // Counts the chips afresh on each call.
        return tokenLimit >= 0 && sortedSpans().length >= tokenLimit;
    }

    /**
     * Start of the completion text: the end of the last chip before the cursor.
     */
    private int tokenStart() {
        int start = 0;
        int end = getCorrectedTokenEnd();
        // Example: chips at 0..3 and 3..6 with the cursor at 8 give 6; with the cursor at 4,
        // inside the second chip, that chip ends past the cursor and 3 is returned.
        for (TokenSpan span : getText().getSpans(0, end, TokenSpan.class)) {
            int spanEnd = getText().getSpanEnd(span);
            if (spanEnd <= end) start = Math.max(start, spanEnd);
        }
        return start;
    }

    private TokenSpan[] sortedSpans() {
        final Editable text = getText();
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        // Subtraction cannot overflow here, as span starts are non-negative text indices.
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return spans;
    }

    private void insertToken(T object, int at) {
        if (limitReached()) return;
        SpannableString token = new SpannableString(TOKEN_TEXT);
        // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the chip out of its span.
        token.setSpan(new TokenSpan(object), 0, TOKEN_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getText().insert(at, token);
        if (tokenListener != null) tokenListener.onTokenAdded(object);
    }

    private void removeSpan(TokenSpan span) {
        Editable text = getText();
        int start = text.getSpanStart(span);
        // A negative start means the span is no longer in the text, yet the listener is still
        // told. The span is detached before the delete, so beforeTextChanged does not queue it
        // again.
        if (start >= 0) {
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.delete(start, end);
        }
        if (tokenListener != null) tokenListener.onTokenRemoved(span.token);
    }

    /**
     * Draws the chip view in place of the token text.
     */
    private class TokenSpan extends ReplacementSpan {
        final T token;
        final View view;

        TokenSpan(T token) {
            this.token = token;
            // One view per chip, made once and reused for every measure and draw.
            this.view = getViewForObject(token);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Measured no wider than the field's content width; before the first layout that width
            // is 0 and the view may take any width.
            int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            view.measure(maxWidth > 0 ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST) : MeasureSpec.UNSPECIFIED,
                    MeasureSpec.UNSPECIFIED);
            // layout gives the view its size, which draw reads through getHeight.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (fm != null) {
                // Grows the line to fit the view, split around the text: a view 60 high over 40 of
                // text gives extra 20, ascent 10 higher and descent 10 lower; an odd 21 puts the
                // spare pixel below.
                int extra = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (extra > 0) {
                    fm.ascent -= extra / 2;
                    fm.descent += extra - extra / 2;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }
            // A third of the text size is left as a gap after each chip.
            return view.getMeasuredWidth() + (int) (getTextSize() / 3);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();
            // Centres the view vertically between the line's top and bottom.
            canvas.translate(x, top + (bottom - top - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
