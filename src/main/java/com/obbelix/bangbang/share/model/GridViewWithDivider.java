/*
 * A GridView that paints one-pixel divider lines between its visible cells after the children are
 * drawn. Attributes from the GridViewInDivider styleable set the mode, the vertical spacing and
 * the color at construction, and initPaint turns the color into a stroke paint. dispatchDraw
 * derives the column count from the width of the first child. For each cell it draws a horizontal
 * line below and a vertical line on the right edge, skipping the last row and column so lines
 * appear only between cells.
 */
package com.obbelix.bangbang.share.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.obbelix.resource.R;

/**
 * 为GridView扩展分割线
 *
 *
 */
public class GridViewWithDivider extends GridView {

    /**
     * Stroke paint built once in initPaint; the setters change it in place.
     */
    private Paint dividerPaint;
    //分割线显示模式：0 水平和垂直方向都显示，1 仅水平方向，2 仅垂直方向
    private int dividerMode = 0;
    //水平方向分割线两侧空隙像素点个数
    private float horizontalSpacing = 0.0f;
    //垂直方向分割线两侧空隙像素点个数
    private float verticalSpacing = 0.0f;
    //分割线颜色
    private int dividerColor = 0;

    public GridViewWithDivider(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public GridViewWithDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public GridViewWithDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Must run after dividerColor is read, because it copies that color into the paint.
     */
    private void initPaint() {
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(dividerColor);
    }

    /**
     * Every constructor routes here, so the paint exists before dispatchDraw or either setter
     * runs.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GridViewInDivider);
        dividerMode = ta.getInt(R.styleable.GridViewInDivider_dividerMode, 0);
        verticalSpacing = ta.getDimension(R.styleable.GridViewInDivider_verticalSpacing, 0.0f);
        // Defaults to black when the attribute is absent, unlike the field's initial 0.
        dividerColor = ta.getColor(R.styleable.GridViewInDivider_dividerColor, Color.BLACK);
        // The array is returned for reuse here, so no attribute may be read after this call.
        ta.recycle();
        initPaint();
    }



    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View child0 = getChildAt(0);
        if (child0 != null) {
            // Assumes equal-width cells that fill the view; for example, a 720 px grid with 240 px
            // children gives 3 columns.
            int numColumns = getWidth() / child0.getWidth();
            int childCount = getChildCount();
            // Ceiling division: 7 children in 3 columns give (6 / 3) + 1 = 3 rows.
            int rowCount = (childCount - 1) / numColumns + 1;
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);

                // Indices count visible children only, so rows start at the first visible row, not
                // at the start of the adapter.
                int rowIndex = i / numColumns;
                int columnIndex = i % numColumns;

                int top = childView.getTop();
                int left = childView.getLeft();
                int right = childView.getRight();
                int bottom = childView.getBottom();

                // 分割线画在行间距的中间
                if (rowIndex < rowCount - 1) {
                    // Places the line in the middle of the row gap; a bottom of 100 with
                    // verticalSpacing 10 puts the line at 105.
                    bottom = (int) (bottom + verticalSpacing / 2.0f);
                }

                if (rowIndex > 0) {
                    top = (int) (top - verticalSpacing / 2.0f);
                }

                // Modes 0 and 1 draw a horizontal line under every cell above the last row, with
                // the first and last columns inset by horizontalSpacing.
                if ((dividerMode == 1 || dividerMode == 0)) {
                    if (rowIndex < rowCount - 1) {
                        if (columnIndex == 0) {
                            left = (int) (left + horizontalSpacing);
                        } else if (columnIndex == numColumns - 1) {
                            right = (int) (right - horizontalSpacing);
                        }

                        canvas.drawLine(left, bottom, right, bottom, dividerPaint);
                    }
                }

                // Modes 0 and 2 draw a vertical line on the right edge of every cell except the
                // last column, spanning the widened top and bottom so the lines meet across row
                // gaps.
                if ((dividerMode == 2 || dividerMode == 0)) {
                    if (columnIndex < numColumns - 1) {
                        if (rowIndex == 0) {
                            top = (int) (top + horizontalSpacing);
                        } else if (rowIndex == rowCount - 1) {
                            bottom = (int) (bottom - horizontalSpacing);
                        }

                        canvas.drawLine(right, top, right, bottom, dividerPaint);
                    }
                }
            }
        }
    }

    /**
     * Both setters change the live paint and invalidate, so the next dispatchDraw uses the new
     * value; setDividerColor does not update the dividerColor field.
     */
    public void setDividerAlpah(int alpha) {
        dividerPaint.setAlpha(alpha);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

}
