package com.obbelix.bangbang.comp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Replaces its characters with blank room of a fixed width (px).
 */
class SpaceSpan extends ReplacementSpan {
    private final int width;

    SpaceSpan(Context context, int width) {
        this.width = width;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        // blank on purpose: the span only takes room
    }
}
