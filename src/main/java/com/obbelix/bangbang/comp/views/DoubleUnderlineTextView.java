/*
 * A TextView that draws two parallel lines under chosen character ranges. The ranges go into one
 * LineBackgroundSpan covering the whole text. For each drawn line, drawBackground measures the
 * text to get x positions and draws a pair of lines just below the baseline. Each range's checked
 * flag carries it across line breaks. The setPadding override keeps bottom padding at least the
 * line offset. setTextWithImage appends placeholder text that spans turn into empty space and a
 * numbered image.
 */
package com.obbelix.bangbang.comp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DoubleUnderlineTextView extends TextView {
    private Paint underlinePaint;
    private Context context;
    /**
     * Holds 3 until initialize converts it, then holds the converted pixel value.
     */
    private int underlineOffset = 3;

    public DoubleUnderlineTextView(Context context) {
        super(context);
        initialize(context);
    }

    public DoubleUnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DoubleUnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);

    }

    private void initialize(Context context) {
        this.context = context;
        underlinePaint = new Paint();
        underlinePaint.setColor(getResources().getColor(
                R.color.view_bg_8));
        underlineOffset = ToastUtils.dpToPx(context, underlineOffset);

        // Padding set during the superclass constructor ran before this field's initializer, when
        // underlineOffset was still 0. Re-applying it sends it through the override with the
        // converted offset.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setUnderlineRanges(List<UnderlineRange> ranges) {
        // Wraps the current text, so it must be called after setText. Setting new text afterwards
        // drops the span.
        SpannableString text = new SpannableString(getText());
        UnderlineSpan span = new UnderlineSpan(ranges, underlinePaint);
        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setText(text);
    }

    /**
     * 添加图片
     *
     * @param underlineRangeList
     * @param number             判卷号
     * @param imageWidth         图片大小
     * @param textColor          图片中文字颜色
     */
    public void setTextWithImage(List<UnderlineRange> underlineRangeList, int number, int imageWidth, int textColor) {
        // The builder holds the text, then " image ", then the number. Example: for a 10-character
        // text and number 12, the length is 19. The underline covers 0–11 (the text plus the
        // space), SpaceSpan covers 11–16 ("image"), and the image covers 17–19 (the digits).
        int fileNameLength = getText().length();
        SpannableStringBuilder builder = new SpannableStringBuilder(getText() + " image " + number);
        // 添加字体下划线
        builder.setSpan(new UnderlineSpan(underlineRangeList, underlinePaint), 0, fileNameLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 添加几个字体对应宽度的占位块，以达到添加宽度的效果
        builder.setSpan(new SpaceSpan(getContext(), imageWidth),
                fileNameLength + 1, fileNameLength + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 自定义ImageSpan
        final NumberImageSpan imageSpan = new NumberImageSpan(getContext(), imageWidth);
        final Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // textColor is treated as a color resource id, not a color value.
        textPaint.setColor(getContext().getResources().getColor(textColor));
        // The number is drawn at 13/18 of the view's text size. Example: 36px becomes 26px.
        textPaint.setTextSize(getTextSize() * 13f / 18f);
        imageSpan.setText(String.valueOf(number));
        imageSpan.setTextPaint(textPaint);
        builder.setSpan(imageSpan, fileNameLength + 7, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setText(builder);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Only a bottom padding below the offset is raised. Example: with an offset of 9, bottom 0
        // becomes 9, while bottom 12 stays 12.
        if (bottom < underlineOffset) {
            super.setPadding(left, top, right, bottom + underlineOffset);
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    public void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
    }

    private class UnderlineSpan implements LineBackgroundSpan {
        private List<UnderlineRange> ranges = new ArrayList<DoubleUnderlineTextView.UnderlineRange>();
        private Paint linePaint;
        /**
         * The distance between the two lines of a pair.
         */
        private final int startOffset = ToastUtils.dpToPx(context, 2.0F);
        /**
         * How far below the baseline the first line sits.
         */
        private final int gapOffset = ToastUtils.dpToPx(context, 3.0F);

        public UnderlineSpan(List<UnderlineRange> ranges, Paint linePaint) {
            this.ranges = ranges;
            this.linePaint = linePaint;
        }

        private void drawDoubleLine(Canvas c, float startX, float startY, float stopX, float stopY, Paint paint) {
            startY += gapOffset;
            stopY += gapOffset;
            c.drawLine(startX, startY, stopX, stopY, paint);
            c.drawLine(startX, startY + startOffset, stopX, stopY + startOffset, paint);
        }

        @Override
        public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                                   CharSequence text, int start, int end, int lineNumber) {
            // start and end are this line's character bounds. A range that begins here is drawn
            // from its start to its end or to the line's end. A range that ends here is drawn from
            // left. A checked range that spans the line is drawn across it. Example: on a line of
            // characters 0–20, range 5–8 is drawn from the width of 0–5 to the width of 0–8.
            for (UnderlineRange range : ranges) {
                int startIndex = range.getStart();
                int endIndex = range.getEnd();

                // A range that began on an earlier line and reaches this one is marked, so the
                // checked branch below draws it.
                if (startIndex < start && endIndex >= start) {
                    range.setChecked(true);
                }

                if (startIndex >= start && startIndex <= end) {
                    range.setChecked(true);
                    int s = (int) p.measureText(text, start, startIndex);

                    if (endIndex >= start && endIndex <= end) {
                        // The range ends on this same line, so it must not carry over to the next.
                        range.setChecked(false);
                        int e = (int) p.measureText(text, start, endIndex);
                        drawDoubleLine(c, s, baseline, e, baseline, linePaint);
                    } else {
                        int e = (int) p.measureText(text, start, end);
                        drawDoubleLine(c, s, baseline, e, baseline, linePaint);
                    }
                    continue;
                }

                if (endIndex >= start && endIndex <= end) {
                    range.setChecked(false);
                    int e = (int) p.measureText(text, start, endIndex);
                    drawDoubleLine(c, left, baseline, e, baseline, linePaint);
                    continue;
                }

                // The range neither starts nor ends here but was carried in from above, so it
                // spans the whole line.
                if (range.isChecked()) {
                    int e = (int) p.measureText(text, start, end);
                    drawDoubleLine(c, left, baseline, e, baseline, linePaint);
                }

            }
        }
    }

    /**
     * Holds character indices. checked is drawing state that the span changes, so one range shared
     * by two views shares it too.
     */
    public static class UnderlineRange {
        private int start;
        private int end;
        private boolean checked = false;

        public UnderlineRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getEnd() {
            return end;
        }

        public boolean isChecked() {
            return checked;
        }
    }

}
