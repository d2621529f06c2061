/*
 * Draws a double underline under chosen character ranges of the view's text, and the underline
 * carries on across wrapped lines. setUnderlineRanges wraps the current text in one span covering
 * all of it, and the framework then calls that span's drawBackground once for each laid-out line.
 * Each UnderlineRange keeps a flag that carries an open underline from the line holding its start
 * to the line holding its end. The view also enlarges a bottom padding that is too small, so the
 * two strokes below the baseline have room.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LineBackgroundSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此TextView可设置需要在某些区域画上双线的文字
 */
public class DoubleUnderlineTextView extends TextView {
    private Paint underlinePaint;
    /**
     * Starts as 3 and is replaced in init by the ToastUtil.dp2px value, so setPadding compares
     * against that converted value.
     */
    private int bottomExtra = 3;
    private Context context;

    public DoubleUnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleUnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DoubleUnderlineTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The colour starts from R.color.view_bg_8. Every span made by setUnderlineRanges holds
        // this same Paint object, so a later setUnderlineColor also recolours underlines already
        // set.
        underlinePaint = new Paint();
        underlinePaint.setColor(getResources().getColor(R.color.view_bg_8));
        bottomExtra = ToastUtil.dp2px(context, bottomExtra);
        // Reapplies the current padding through the override below, so a bottom padding smaller
        // than bottomExtra gets bottomExtra added; this must come after the dp2px conversion
        // above.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setUnderlineRanges(List<UnderlineRange> ranges) {
        // Works on the text set now; a later setText replaces it with text that lacks this span,
        // so the ranges have to be set again after each setText.
        SpannableString span = new SpannableString(getText());
        span.setSpan(new UnderlineSpan(ranges, underlinePaint), 0, span.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(span);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Example with bottomExtra of 9: a bottom padding of 4 becomes 13, while a bottom padding
        // of 12 is kept as is.
        if (bottom < bottomExtra) {
            super.setPadding(left, top, right, bottom + bottomExtra);
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    public void setUnderlineColor (int color) {
        underlinePaint.setColor(color);
    }

    /**
     * 为指定的文字区间画双下划线
     */
    private class UnderlineSpan implements LineBackgroundSpan {
        private List<UnderlineRange> ranges = new ArrayList<UnderlineRange>();
        private Paint paint;
        /**
         * lineSpacing is the gap between the two strokes and offset is how far below the baseline
         * the first stroke sits; both read the outer view's context, which is why this span is an
         * inner class.
         */
        private final int lineSpacing = ToastUtil.dp2px(context, 2);
        private final int offset = ToastUtil.dp2px(context, 3);

        public UnderlineSpan(List<UnderlineRange> ranges, Paint paint) {
            this.ranges = ranges;
            this.paint = paint;
        }

        @Override
        public void drawBackground(Canvas canvas, Paint paint,
                                   int left, int right, int top, int baseline, int bottom,
                                   CharSequence text, int start, int end, int lnum) {

            for (UnderlineRange ur : ranges) {
                int us = ur.getStart();
                int ue = ur.getEnd();

                // The range starts on this line; if it also ends here the underline closes,
                // otherwise it runs to the line end and the flag stays set for the following
                // lines.
                if (us >= start && us <= end) {
                    ur.setUnderlined(true);
                    int y = baseline;
                    // x positions are text widths measured with the framework's text paint from
                    // the line's first character, while the strokes themselves use this.paint.
                    int xStart = (int) paint.measureText(text, start, us);
                    if (ue >= start && ue <= end) {
                        ur.setUnderlined(false);
                        int xEnd = (int) paint.measureText(text, start, ue);
                        drawUnderline(canvas, xStart, y, xEnd, y, this.paint);
                    } else {
                        int xEnd = (int) paint.measureText(text, start, end);
                        drawUnderline(canvas, xStart, y, xEnd, y, this.paint);
                    }
                } else if (ue >= start && ue <= end) {
                    ur.setUnderlined(false);
                    int y = baseline;
                    int xStart = left;
                    int xEnd = (int) paint.measureText(text, start, ue);
                    drawUnderline(canvas, xStart, y, xEnd, y, this.paint);
                } else if (ur.isUnderlined()) {
                    int y = baseline;
                    int xStart = left;
                    int xEnd = (int) paint.measureText(text, start, end);
                    drawUnderline(canvas, xStart, y, xEnd, y, this.paint);
                }
            }
        }

        private void drawUnderline(Canvas canvas, float xStart, float yStart, float xEnd, float yEnd, Paint paint) {
            // Both strokes share the same x span: the first sits at the baseline plus offset, and
            // the second sits lineSpacing lower.
            yStart += offset;
            yEnd += offset;
            canvas.drawLine(xStart, yStart, xEnd, yEnd, paint);
            yStart += lineSpacing;
            yEnd += lineSpacing;
            canvas.drawLine(xStart, yStart, xEnd, yEnd, paint);
        }
    }

    /*
     * 此类用来描述需要画双线的某段区域
     */
    public static class UnderlineRange {
        private int start;
        private int end;
        //此区间是否已开始画线且尚未结束(跨行时使用)
        private boolean underlined = false;

        public UnderlineRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public boolean isUnderlined() {
            return underlined;
        }

        public void setUnderlined(boolean underlined) {
            this.underlined = underlined;
        }
    }
}
