/*
 * Draws one circle per page in a horizontal row with the inactive paint, then draws the circle at
 * the active index again with the active paint on top of it. setViewFlow sets how many circles
 * there are and triggers a new layout, and onSwitched moves the highlight. Styled attributes set
 * the two colours, fill or stroke for each paint, the radius, and whether a single page still
 * shows its dot. Unless a dimension is exact, the view measures to fit the row width and one
 * circle's height.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obbelix.res.R;

public class CommCircleFlowIndicator extends View implements CommFlowIndicator {
    /**
     * Radius in pixels; the radius attribute replaces the default of 4 in the constructor.
     */
    private float radius = 4;
    /**
     * Gap between the edges of neighbouring circles; the initializer gives 8, and the constructor
     * recomputes it from the styled radius.
     */
    private float spacing = radius * 2;
    private int activeIndex = 0;
    /**
     * Added to every circle's x coordinate, so it shifts the whole row and the highlight together.
     */
    private float offset = 0;

    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 0;
    /**
     * When false, a count of 0 or 1 draws nothing at all.
     */
    private boolean onlyOneShow = true;
    private Context appContext;

    public CommCircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CommCircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        TypedArray a = appContext.obtainStyledAttributes(attrs, R.styleable.CommCircleFlowIndicator);

        // Type 1 selects FILL and 0 selects STROKE (see applyStyle); both types default to 1, so
        // both paints fill unless styled otherwise.
        int activeType = a.getInt(R.styleable.CommCircleFlowIndicator_activeType, 1);
        int activeColor = a.getColor(R.styleable.CommCircleFlowIndicator_activeColor, 0xFFFFFFFF);

        int inactiveType = a.getInt(R.styleable.CommCircleFlowIndicator_inactiveType, 1);
        int inactiveColor = a.getColor(R.styleable.CommCircleFlowIndicator_inactiveColor, 0x44FFFFFF);

        radius = a.getDimension(R.styleable.CommCircleFlowIndicator_radius, radius);
        onlyOneShow = a.getBoolean(R.styleable.CommCircleFlowIndicator_onlyOneShow, true);
        a.recycle();

        applyStyle(activeColor, inactiveColor, activeType, inactiveType);
        // Spacing is set only after radius has been read, so it follows the styled value: a radius
        // of 6 gives a spacing of 12.
        spacing = radius * 2;
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Width is the padding plus every diameter plus every gap plus 1 px; with count 3,
            // radius 4 and spacing 8 this is 24 + 16 + 1 = 41 px plus padding. AT_MOST and
            // UNSPECIFIED both take this value, even when it is larger than the spec size.
            result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + (count - 1) * spacing + 1);
        }
        return result;
    }

    private void applyStyle(int activeColor, int inactiveColor, int activeType, int inactiveType) {
        // Inactive type 1 is FILL and any other value is STROKE, while active type 0 is STROKE and
        // any other value is FILL, so unknown values fall back differently for the two paints.
        switch (inactiveType) {
            case 1:
                inactivePaint.setStyle(Paint.Style.FILL);
                break;
            case 0:
            default:
                inactivePaint.setStyle(Paint.Style.STROKE);
        }

        inactivePaint.setColor(inactiveColor);

        switch (activeType) {
            case 0:
                activePaint.setStyle(Paint.Style.STROKE);
                break;
            case 1:
            default:
                activePaint.setStyle(Paint.Style.FILL);
        }

        activePaint.setColor(activeColor);
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One diameter plus vertical padding plus 1 px; radius 4 with no padding gives 9.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        }
        return result;
    }

    public int getCount() {
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 1 && !onlyOneShow)
            return;
        int longPaddingLeft = getPaddingLeft();
        for (int iLoop = 0; iLoop < count; iLoop++) {
            // Centres step by one diameter plus one gap; with radius 4 and spacing 8 they sit at
            // paddingLeft + 4, + 20, + 36, and so on.
            float dX = longPaddingLeft + radius + iLoop * (2 * radius + spacing) + offset;
            float dY = getPaddingTop() + radius;

            canvas.drawCircle(dX, dY, radius, inactivePaint);
        }

        // Uses the same formula as the loop, and it is drawn last so it covers the inactive circle
        // at activeIndex.
        float cX = longPaddingLeft + radius + activeIndex * (2 * radius + spacing) + offset;
        float cY = getPaddingTop() + radius;

        canvas.drawCircle(cX, cY, radius, activePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public void onSwitched(int position) {
        activeIndex = position;
        // postInvalidate allows this to be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Neither colour setter invalidates, so the new colour appears only on the next redraw.
     */
    public void setActiveColor(int color) {
        activePaint.setColor(color);
    }

    public void setInactiveColor(int color) {
        inactivePaint.setColor(color);
    }

    public void setIsOnlyOneShow(boolean oneShow) {
        onlyOneShow = oneShow;
        invalidate();
    }

    public void setRadius(float circleRadius) {
        // Only the radius changes here: spacing keeps its earlier value, and invalidate redraws
        // without asking for a new measure.
        radius = circleRadius;
        invalidate();
    }

    @Override
    public void setViewFlow(int count) {
        this.count = count;
        // A new count changes the wrap-content width from measureWidth, so the view is laid out
        // again as well as redrawn.
        requestLayout();
        postInvalidate();
    }
}
