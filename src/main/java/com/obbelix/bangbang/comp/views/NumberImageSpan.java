/*
 * The badge is an oval ShapeDrawable whose bounds set the span's width. draw lets ImageSpan paint
 * it, then writes the text centred over it with textPaint.
 */
package com.obbelix.bangbang.comp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.style.ImageSpan;

import com.obbelix.bangbang.R;

/**
 * A round badge of the given size (px) with a number written in its middle.
 */
class NumberImageSpan extends ImageSpan {
    private String text = "";
    private Paint textPaint = new Paint();

    NumberImageSpan(Context context, int size) {
        super(badge(context, size));
    }

    private static ShapeDrawable badge(Context context, int size) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(context.getResources().getColor(R.color.view_bg_8));
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    @Override
    public void draw(Canvas canvas, CharSequence chars, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        super.draw(canvas, chars, start, end, x, top, y, bottom, paint);
        int size = getDrawable().getBounds().width();
        // Centres the text horizontally: a badge of size 40 with text 20 wide gives x + 10.
        float textX = x + (size - textPaint.measureText(text)) / 2;
        // ImageSpan by default sits the drawable on the line's bottom, so the badge's top is
        // bottom minus its height.
        float badgeTop = bottom - getDrawable().getBounds().height();
        // Centres the text vertically: with size 40, ascent -15 and descent 5, textY is badgeTop +
        // (40 + 15 - 5) / 2 = badgeTop + 25.
        float textY = badgeTop + (size - textPaint.ascent() - textPaint.descent()) / 2;
        canvas.drawText(text, textX, textY, textPaint);
    }
}
