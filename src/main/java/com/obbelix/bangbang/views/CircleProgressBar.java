/*
 * Draws a progress ring in a square of side min(width, height) at the view's top-left, with a
 * half-transparent white arc that starts at 12 o'clock and sweeps progress/maxProgress of a full
 * turn. setProgress redraws from the UI thread, and setProgressNotInUiThread redraws from any
 * thread.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

	private int maxProgress = 100;
	private int progress = 0;

	RectF arcBounds = new RectF();
	Paint paint = new Paint();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();
		if (w != h) {
			if (w > h) {
				w = h;
			} else {
				h = w;
			}
		}

		paint.setAntiAlias(true);
		paint.setColor(Color.TRANSPARENT);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(10);
		paint.setStyle(Paint.Style.STROKE);
		// The 5 px inset is half the 10 px stroke, so the stroke stays inside the square.
		arcBounds.left = 5;
		arcBounds.top = 5;
		arcBounds.right = w - 5;
		arcBounds.bottom = h - 5;
		canvas.drawArc(arcBounds, -90, 360, false, paint);

		paint.setColor(Color.argb(128, 255, 255, 255));
		// The 1.0f forces float division, so progress 25 of 100 sweeps 90 degrees clockwise;
		// integer division would give 0.
		canvas.drawArc(arcBounds, -90, 360 * (1.0f * progress / maxProgress), false, paint);
	}

	/**
	 * This does not redraw; the new maximum shows on the next draw.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
