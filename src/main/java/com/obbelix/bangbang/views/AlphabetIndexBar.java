/*
 * Draws the 26 letters in equal cells down the view, highlighting the one under the finger.
 * onTouchEvent maps the finger's y to a cell and, only when the cell changes, shows the letter in
 * the bubble, tells the listener and redraws. Lifting or cancelling the touch clears the highlight
 * and hides the bubble.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical A-Z strip beside a sorted list. Touching or dragging over it reports the letter under
 * the finger and shows it in the bubble until the finger is lifted.
 */
public class AlphabetIndexBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView indexBubble;
    /**
     * -1 means no letter is touched, so none is highlighted.
     */
    private int touchedIndex = -1;

    public AlphabetIndexBar(Context context) {
        this(context, null);
    }

    public AlphabetIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 is taken in scaled pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexBubble(TextView indexBubble) {
        this.indexBubble = indexBubble;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // E.g. a height of 520 px gives 20 px cells; A's baseline is at 20 - 5 = 15 px, a quarter
        // cell above the cell's bottom.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.rgb(0x4A, 0x90, 0xE2) : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * (i + 1) - cellHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Returning true here and below keeps the rest of the gesture coming to this view.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            if (indexBubble != null) {
                indexBubble.setVisibility(View.GONE);
            }
            invalidate();
            return true;
        }
        // E.g. y = 130 on a 520 px bar gives 130 / 520 * 26 = 6.5, cut to 6, which is G.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A drag past either end stays on A or Z; e.g. y = 540 of 520 gives 27, clamped to 25.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Moving inside one cell reports nothing, so the listener hears each letter once per
        // entry.
        if (index != touchedIndex) {
            touchedIndex = index;
            if (indexBubble != null) {
                indexBubble.setText(LETTERS[index]);
                indexBubble.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        return true;
    }
}
