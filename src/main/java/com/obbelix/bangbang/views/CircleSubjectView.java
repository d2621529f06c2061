/*
 * Draws a button as up to three concentric layers under its own text: an optional background
 * circle, a colour circle, and a logo bitmap scaled into a square inside them. Colours and logo
 * come from styled attributes at construction or from the setters, and -2 means no colour. With
 * the ring on, the colour circle shrinks by a border of width/12, which leaves a ring of
 * background, and the logo shrinks by one more border.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import com.obbelix.bangbang.AppAttrs;

/**
 * 圆形的科目view，支持不同渲染颜色和logo图片; 由底色圆、渲染颜色圆和科目logo组成
 * 
 */
@SuppressLint("DrawAllocation")
public class CircleSubjectView extends Button {

	// 图片的矩形大小
	private Rect srcRect = new Rect();
	private RectF dstRect = new RectF();
	private Paint strokePaint = new Paint();
	private Paint fillPaint = null;
	private Bitmap bitmap;
	private int renderColor = -2;
	private int backgroundColor = -2;
	private boolean ringEnabled = true;

	public CircleSubjectView(Context context) {
		this(context, null);
	}

	public CircleSubjectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleSubjectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					AppAttrs.Styleables.CircleSubjectView);
			// Index 0 gives the render colour, 1 the logo drawable and 2 the background colour; -1
			// means the attribute is absent.
			int color = a.getResourceId(0, -1);
			int resid = a.getResourceId(1, -1);
			int bg = a.getResourceId(2, -1);
			a.recycle();
			if (color != -1) {
				renderColor = context.getResources().getColor(color);
			}
			if (resid != -1) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
			}
			if (bg != -1) {
				backgroundColor = context.getResources().getColor(bg);
			}
		}
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setAntiAlias(true);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setAntiAlias(true);
	}

	public void setSubjectImage(Bitmap bitmap, int renderColor, boolean ring) {
		this.bitmap = bitmap;
		this.renderColor = renderColor;
		ringEnabled = ring;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Example: a view 120 px wide and tall gives border 10. With the ring, the colour circle
		// has radius 50 and the logo fills an 80 px square; without it, the radius is 60 and the
		// square 100 px.
		int border = w / 12;
		int ringOffset = ringEnabled ? 1 : 0;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		if (backgroundColor != -2) {
			fillPaint.setColor(backgroundColor);
			int radius = Math.min(w, h) / 2;
			canvas.drawCircle(w / 2, h / 2, radius, fillPaint);
		}

		// 颜色边框的时候使用边框颜色做底色
		if (renderColor != -2) {
			fillPaint.setColor(renderColor);
			int radius = Math.min(w, h) / 2 - border * ringOffset;
			canvas.drawCircle(w / 2, h / 2, radius, fillPaint);
		}

		// 绘制科目logo
		if (bitmap != null) {
			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			int radius = Math.min(w, h) / 2 - border * (ringOffset + 1);
			dstRect.set(w / 2 - radius, h / 2 - radius, w / 2 + radius, h / 2 + radius);
			canvas.drawBitmap(bitmap, srcRect, dstRect, fillPaint);
		}

		// The Button's own drawing comes last, so its text sits on top of the circles.
		super.onDraw(canvas);
	}

	public void setRenderColor(int color) {
		this.renderColor = color;
		invalidate();
	}
}
