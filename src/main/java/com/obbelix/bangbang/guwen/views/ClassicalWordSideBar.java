/*
 * Draws the 26 letters A to Z in equal cells down the view and turns the height of a touch into
 * one of them. As the finger moves, each newly reached cell reports its letter to the listener
 * once, fills the optional tip TextView with it and is highlighted on the next draw; lifting or
 * cancelling clears the highlight and hides the tip.
 */
package com.obbelix.bangbang.guwen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obbelix.bangbang.R;

/**
 * The letters A to Z down the side of the word list: touching one tells the listener, and the tip
 * view shows the letter while the finger is down.
 */
public class ClassicalWordSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index into LETTERS of the highlighted letter, or -1 while no finger is down.
     */
    private int chosen = -1;

    public ClassicalWordSideBar(Context context) {
        this(context, null);
    }

    public ClassicalWordSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Letters are drawn 12 sp high, scaled by the display's text scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the height: with a height of 260 px a cell is 10 px
        // and letter i is drawn on the baseline 10 * i + 7.5.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == chosen
                    ? R.color.comp_category_selected_text : R.color.te_text_segment_1));
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the touch height to a cell: y 55 of 260 px gives 55 / 260 * 26 = 5.5, cut to 5,
        // which is "F". A touch below the view gives 26 or more, and one more than a cell above it
        // a negative index; the range check below ignores both.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view, so the moves and the
        // final up arrive here.
        return true;
    }
}
