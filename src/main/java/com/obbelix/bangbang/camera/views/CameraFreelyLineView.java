/*
 * Draws a white anti-aliased rule-of-thirds grid of two vertical and two horizontal lines across
 * the whole view. The positions are recomputed on every draw from the current size. The view never
 * consumes touches, so they pass through to whatever lies beneath.
 */
package com.obbelix.bangbang.camera.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 背景线条组件
 */
public class CameraFreelyLineView extends View {

	private int horizontalLine1Y;
	private int horizontalLine2Y;
	private int verticalLine1X;
	private int verticalLine2X;
	private Paint paint;

	public CameraFreelyLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public CameraFreelyLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CameraFreelyLineView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Integer division rounds down. A width of 1080 gives lines at 360 and 720, and a width of
		// 1000 gives 333 and 666.
		verticalLine1X = width / 3;
		verticalLine2X = width * 2 / 3;
		horizontalLine1Y = height / 3;
		horizontalLine2Y = height * 2 / 3;
		canvas.drawLine(verticalLine1X, 0, verticalLine1X, height, paint);
		canvas.drawLine(verticalLine2X, 0, verticalLine2X, height, paint);
		canvas.drawLine(0, horizontalLine1Y, width, horizontalLine1Y, paint);
		canvas.drawLine(0, horizontalLine2Y, width, horizontalLine2Y, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch unhandled, so it goes on to other views.
		return false;
	}

}
