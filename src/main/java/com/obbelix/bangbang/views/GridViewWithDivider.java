/*
 * Draws divider lines between grid cells on top of the children after they are drawn. The column
 * count comes from the grid width divided by the first child's width, and each visible child gets
 * a line below it unless in the last row and a line to its right unless in the last column. Mode 0
 * draws both kinds, 1 only horizontal and 2 only vertical. Lines sit halfway into the row spacing
 * and are shortened by an edge padding at the grid's outer ends.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.obbelix.bangbang.AppAttrs;

public class GridViewWithDivider extends GridView {

    private Paint dividerPaint;

    private int dividerMode = 0;

    private float edgePadding = 0f;

    private float lineSpacing = 0f;

    private int dividerColor = Color.TRANSPARENT;

    public GridViewWithDivider(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public GridViewWithDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public GridViewWithDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initPaint() {
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(dividerColor);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AppAttrs.Styleables.GridViewInDivider);
        dividerMode = typedArray.getInt(3, 0);
        edgePadding = typedArray.getDimension(1, 0f);
        lineSpacing = typedArray.getDimension(2, 0f);

        // The field's transparent default is always replaced, by the attribute colour or black.
        dividerColor = typedArray.getColor(0,
                Color.BLACK);

        typedArray.recycle();

        initPaint();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);
        View child = getChildAt(0);
        if (child != null) {
            // Example: width 300 and child width 100 give 3 columns; 7 visible children give
            // rowCount = (7 - 1) / 3 + 1 = 3, and child 4 sits in row 1, column 1. Rows and
            // columns count visible children, not adapter positions.
            int columns = getWidth() / child.getWidth();
            int childCount = getChildCount();

            int rowCount = (childCount - 1) / columns + 1;
            for (int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                int sRow = i / columns;
                int sCol = i % columns;
                int uy = child.getTop();
                int ux = child.getLeft();
                int dx = child.getRight();
                int dy = child.getBottom();
                // Extending by half the spacing puts horizontal lines midway between rows and lets
                // vertical lines bridge the gap.
                if (sRow < rowCount - 1) {
                    dy += lineSpacing / 2;
                }

                if (sRow > 0) {
                    uy -= lineSpacing / 2;
                }
                if (dividerMode == 1 || dividerMode == 0) {// 模式:水平分割线
                    if (sRow < rowCount - 1) {
                        // Only lines in the first and last columns are trimmed, leaving gaps at
                        // the grid's left and right edges; with one column only the first branch
                        // applies.
                        if (sCol == 0) {
                            ux += edgePadding;
                        } else if (sCol == columns - 1) {
                            dx -= edgePadding;
                        }
                        canvas.drawLine(ux, dy, dx, dy, dividerPaint);
                    }
                }

                if (dividerMode == 2 || dividerMode == 0) {// 模式:垂直分割线
                    if (sCol < columns - 1) {
                        // Vertical lines in the top and bottom rows are trimmed the same way,
                        // leaving gaps at the upper and lower edges.
                        if (sRow == 0) {
                            uy += edgePadding;
                        } else if (sRow == rowCount - 1) {
                            dy -= edgePadding;
                        }
                        canvas.drawLine(dx, uy, dx, dy, dividerPaint);
                    }
                }
            }
        }
    }

    /**
     * Changes alpha and keeps the colour, whereas setDividerColor replaces both colour and alpha.
     */
    public void setDividerAlpah(int alpha) {// 设置分割线透明度
        dividerPaint.setAlpha(alpha);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }
}
