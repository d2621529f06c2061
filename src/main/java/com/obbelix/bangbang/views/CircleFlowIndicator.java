package com.obbelix.bangbang.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.AppAttrs;

/**
 * Circle indicator showing the current page among a row of circles.
 */
public class CircleFlowIndicator extends View {

    private float mRadius = 4;
    /**
     * Computed from the default radius of 4. The constructor sets it again after the radius is
     * read from attributes.
     */
    private float mSpaceRadius = mRadius * 2;
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurPos = 0;
    private float mCurOffset = 0;
    private ViewGroup mViewFlow = null;
    private int mFlowCount = 0;
    private boolean mCentered = true;

    public CircleFlowIndicator(Context ctx) {
        this(ctx, null);
    }

    public CircleFlowIndicator(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        final TypedArray a = ctx.obtainStyledAttributes(attrs, AppAttrs.Styleable.CircleFlowIndicator);

        int colorActiveDef = Color.WHITE;
        int colorMainDef = 0x44ffffff;
        int activeType = 1;
        int inactiveType = 0;

        // Styleable indices used: 0 is the active colour, 1 the inactive colour, 2 the radius, 3
        // the inactive style, 4 the active style and 5 the centering flag.
        activeType = a.getInt(4, activeType);
        colorActiveDef = a.getColor(0, colorActiveDef);
        inactiveType = a.getInt(3, inactiveType);
        colorMainDef = a.getColor(1, colorMainDef);
        mRadius = a.getDimension(2, mRadius);
        mCentered = a.getBoolean(5, true);
        a.recycle();

        setupPaints(colorActiveDef, colorMainDef, activeType, inactiveType);
        mSpaceRadius = mRadius * 2;
    }


    /**
     * activeType sets the active paint: 0 draws an outline and any other value fills. inactiveType
     * sets the inactive paint: 1 fills and any other value draws an outline. The defaults give a
     * filled active dot over outlined ones.
     */
    private void setupPaints(int colorActiveDef, int colorMainDef, int activeType, int inactiveType) {
        switch (inactiveType) {
            case 1:
                mPaintFill.setStyle(Paint.Style.FILL);
                break;

            case 0:
            default:
                mPaintFill.setStyle(Paint.Style.STROKE);
                break;
        }
        mPaintFill.setColor(colorMainDef);

        switch (activeType) {
            case 0:
                mPaintStroke.setStyle(Paint.Style.STROKE);
                break;

            case 1:
            default:
                mPaintStroke.setStyle(Paint.Style.FILL);
                break;
        }

        mPaintStroke.setColor(colorActiveDef);
    }

    /**
     * Set the position of the active circle and redraw.
     *
     * @param view     The view whose position changed.
     * @param position The position of the active circle.
     */
    public void setCurrentPosition(View view, int position) {
        // There is no bounds check. A position outside 0..count-1 draws the active circle beyond
        // the row.
        mCurPos = position;
        postInvalidate();
    }

    /**
     * Set the number of circles and redraw.
     *
     * @param group The paged view group.
     * @param count The number of circles.
     */
    public void setCount(ViewGroup group, int count) {
        if (!(group instanceof ViewPager)) {
        }
        mFlowCount = count;
        postInvalidate();
    }

    /**
     * Set the color of the current active circle.
     *
     * @param argb
     */
    public void setActiveColor(int argb) {
        // Neither colour setter redraws. The change shows on the next draw.
        mPaintStroke.setColor(argb);
    }

    /**
     * Set the color of the circles which reflect the views.
     *
     * @param argb
     */
    public void setInactiveColor(int argb) {
        mPaintFill.setColor(argb);
    }

    /**
     * Returns number of slides.
     *
     * @return number of slides
     */
    public int getCount() {
        return mFlowCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When a flow group is attached, its child count replaces the value from setCount.
        if (mViewFlow != null) {
            mFlowCount = mViewFlow.getChildCount();
        }
        // a single circle is only drawn when mCentered is set
        if (mFlowCount > 1 || mCentered) {
            int paddingLeft = getPaddingLeft();
            // draw the inactive circles
            for (int iLoop = 0; iLoop < mFlowCount; iLoop++) {
                // Circle centres are 2*radius + space apart. With radius 4 and space 8 they sit 16
                // apart, and the first is at paddingLeft + 4. The active circle is drawn
                // afterwards, so it covers the inactive one beneath it.
                canvas.drawCircle(paddingLeft + mRadius + iLoop * (mRadius * 2 + mSpaceRadius) + mCurOffset,
                        getPaddingTop() + mRadius, mRadius, mPaintFill);
            }
            // draw the active circle at the current position
            canvas.drawCircle(paddingLeft + mRadius + mCurPos * (mRadius * 2 + mSpaceRadius) + mCurOffset,
                    getPaddingTop() + mRadius, mRadius, mPaintStroke);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            if (mViewFlow != null) {
                mFlowCount = mViewFlow.getChildCount();
            }
            // With 3 circles, radius 4 and space 8, the width is 24 + 16 = 40, plus padding and 1
            // for the truncation to int. With 0 circles the spacing term is -space.
            result = (int) (getPaddingLeft() + getPaddingRight() + (mFlowCount * (2 * mRadius) + (mFlowCount - 1) * mSpaceRadius) + 1);
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Calculate the height
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        }
        return result;
    }
}
