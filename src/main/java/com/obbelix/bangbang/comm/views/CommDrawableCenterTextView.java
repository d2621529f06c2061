/*
 * A TextView that centres the combined block of a left or right compound drawable and its text.
 * Gravity pins the content to one side, and the canvas is then shifted by half of the leftover
 * width before the normal TextView drawing.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CommDrawableCenterTextView extends TextView {

    public CommDrawableCenterTextView(final Context context) {
        super(context);
    }

    public CommDrawableCenterTextView(final Context context,
                                      final AttributeSet attrs) {
        super(context, attrs);
    }

    public CommDrawableCenterTextView(final Context context,
                                      final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Drawable[] drawables = getCompoundDrawables(); // drawables依据Left,Top,Right,Bottom次序排列，若没有则为null.
        if (null != drawables) {
            final Drawable d_left = drawables[0];
            final Drawable d_right = drawables[2];
            // Only the left and right drawables count; when both are set, the left branch wins.
            if ((d_left != null) || (d_right != null)) {
                // 文字块总宽度 = 图示宽度 + Padding + 文字宽度
                final float textWidth = getPaint().measureText(
                        getText().toString());
                float offset = 0.0f;
                final int padding = getCompoundDrawablePadding();

                if (d_left != null) {// 有文字左方图示
                    final float referWidth = padding + textWidth
                            + d_left.getIntrinsicWidth();
                    // Half of the unused width: with a view width of 200, text of 80, padding of
                    // 10 and a drawable of 30, the block is 120 wide and the shift is 40.
                    offset = (getWidth() - referWidth) / 2.0f;
                    setGravity(getGravity() | Gravity.LEFT);
                } else if (d_right != null) {
                    final float referWidth = padding + textWidth
                            + d_right.getIntrinsicWidth();
                    // With the content pinned to the right, a negative shift moves the block left
                    // toward the centre. The right branch clears the existing horizontal gravity
                    // bits before adding RIGHT.
                    offset = -(getWidth() - referWidth) / 2.0f;
                    setGravity((getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) | Gravity.RIGHT);

                }
                canvas.translate(offset, 0);// 进行平移Canvas
            }
        }
        // The translation stays in effect for the super call, so TextView draws the icon and text
        // at the shifted position.
        super.onDraw(canvas);
    }

    public void setLeftDrawable(Drawable drawable) {
        // Replaces all four compound drawables, leaving only the left one, sized to its intrinsic
        // bounds.
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

}
