/*
 * Draws the image through an off-screen buffer and clips it to an oval inset by the padding.
 * onSizeChanged allocates a white-oval mask and a foreground bitmap the size of the view. onDraw
 * renders the image into the foreground, can tint it grey, and multiplies it by the mask so
 * everything outside the oval turns transparent. It then copies the result to the real canvas.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundAvatarImageView extends ImageView {

	private Bitmap maskBitmap; // 圆形图片遮罩
	private Bitmap foregroundBitmap; // 最终生成的圆形图片
	/**
	 * Canvas over foregroundBitmap; onDraw renders into this one rather than into the canvas it is
	 * given.
	 */
	private Canvas canvas;
	private int borderColor = -1; // 边框颜色
	private boolean greyLayerEnabled = false;
	private Paint maskPaint;

	public RoundAvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context, attrs, 0);
	}

	public RoundAvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context, attrs, defStyle);
	}

	protected void initPaint(Context context, AttributeSet attrs, int defStyle) {
		maskPaint = new Paint();
		maskPaint.setDither(true);
		maskPaint.setAntiAlias(true);
		maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setColor(Color.WHITE);
		maskPaint.setStyle(Paint.Style.FILL);
		// MULTIPLY with an opaque white source leaves the destination unchanged, while transparent
		// mask pixels zero the alpha and so clear those pixels.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	}

	public int getBorderColor() {
		return borderColor;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(this.canvas);
		if (greyLayerEnabled) {
			// The tint is black at alpha 0x21 and is drawn before the mask, so it is clipped to
			// the oval too.
			this.canvas.drawColor(0x21000000);
		}
		if (maskBitmap != null) {
			this.canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		}
		if (foregroundBitmap != null) {
			canvas.drawBitmap(foregroundBitmap, 0, 0, null);
		}
	}

	/**
	 * 尺寸改变的时候绘制大小
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Old buffers are recycled on every size change; for a zero or negative size both stay
		// null and onDraw skips the mask and foreground steps.
		if (foregroundBitmap != null) {
			foregroundBitmap.recycle();
			foregroundBitmap = null;
		}
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (w <= 0 || h <= 0) {
			return;
		}

		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// A failed allocation is logged and leaves that bitmap null, so onDraw skips the matching
		// step.
		try {
			maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (maskBitmap != null) {
			Canvas maskCanvas = new Canvas(maskBitmap);
			maskCanvas.drawOval(new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom()), paint);
		}

		try {
			foregroundBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(foregroundBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	public void setGreyLayerEnabled(boolean enabled) {
		this.greyLayerEnabled = enabled;
	}
}
