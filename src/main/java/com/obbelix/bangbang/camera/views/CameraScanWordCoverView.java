/*
 * Dims everything outside a centred rectangular scan window with four translucent rectangles. A
 * corner bitmap is drawn at each corner of the window, plus an optional lock icon. The window is
 * rectWidth by rectHeight, centred horizontally, with its vertical centre at one third of the
 * height moved by offsetY. onSizeChanged computes all the geometry, so onDraw and getBox rely on a
 * size having been set. setHighlight and setLocked swap the corner and lock bitmaps and redraw.
 */
package com.obbelix.bangbang.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.resource.R;

/**
 * 扫描组件
 * 
 */
public class CameraScanWordCoverView extends View {

	/**
	 * The starting values of offsetY, marginX, rectMargin and rectOffsetX are dp amounts;
	 * initResources replaces each with its APPUtil.dpToPx result. A negative offsetY moves the
	 * window up.
	 */
	private int offsetY = -15;
	private int marginX = 8;
	private int rectWidth = 0;
	private int rectHeight = 0;
	private int rectMargin = 8;
	private int rectOffsetX = -3;

	/**
	 * 框内镂空区域
	 */
	private Rect boxRect;
	/**
	 * 非框内区域
	 */
	private Rect topRect;
	private Rect bottomRect;
	private Rect leftRect;
	private Rect rightRect;
	private Bitmap defaultBitmap;
	private Bitmap bitmap90;
	private Bitmap bitmap270;
	private Bitmap bitmap180;
	private int defaultBitmapX;
	private int defaultBitmapY;
	private int bitmap90X;
	private int bitmap90Y;
	private int bitmap270X;
	private int bitmap270Y;
	private int bitmap180X;
	private int bitmap180Y;
	private boolean locked;
	private Bitmap lockBitmap;
	private Paint paint = new Paint();

	public CameraScanWordCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources(context);
	}

	public CameraScanWordCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}

	public CameraScanWordCoverView(Context context) {
		super(context);
		initResources(context);

	}

	/**
	 * Rotates the bitmap about its own centre into a new bitmap. On OutOfMemoryError it returns
	 * null.
	 */
	private Bitmap rotateBitmap(Bitmap bm, int orientationDegree) {
		Matrix m = new Matrix();
		float tempWidth = bm.getWidth() / 2f;
		float tempHeight = bm.getHeight() / 2f;
		m.setRotate(orientationDegree, tempWidth, tempHeight);
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private void initResources(Context context) {
		paint.setAntiAlias(true);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(dm);
		// The window is 250 by 45 dp, scaled by the display density; at density 2 it is 500 by 90
		// px.
		rectWidth = (int) (250f * dm.density);
		rectHeight = (int) (45f * dm.density);
		defaultBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.mipmap.camera_scan_rect_lrft_top_default);
		lockBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.camera_scan_cover_lock);
		// These conversions overwrite the dp fields, so they must run exactly once, as they do
		// from the constructors.
		offsetY = APPUtil.dpToPx(getContext(), offsetY);
		marginX = APPUtil.dpToPx(getContext(), marginX);
		rectMargin = APPUtil.dpToPx(getContext(), rectMargin);
		rectOffsetX = APPUtil.dpToPx(getContext(), rectOffsetX);

		// 旋转左上角的bitmap得到其他三个角
		bitmap90 = rotateBitmap(defaultBitmap, 90);
		// defaultBitmap sits at the top-left corner, bitmap90 at the top-right, bitmap270 at the
		// bottom-left and bitmap180 at the bottom-right.
		bitmap270 = rotateBitmap(defaultBitmap, 270);
		bitmap180 = rotateBitmap(defaultBitmap, 180);
	}

	/**
	 * 设置显示高亮
	 * 
	 */
	public void setHighlight(String question) {
		defaultBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.mipmap.camera_scan_rect_lrft_top_highlight);
		lockBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.camera_scan_cover_unlock);
		// Sets locked to true so onDraw draws the icon, which is now the unlock image.
		locked = true;

		// 旋转左上角的bitmap得到其他三个角
		bitmap90 = rotateBitmap(defaultBitmap, 90);
		bitmap270 = rotateBitmap(defaultBitmap, 270);
		bitmap180 = rotateBitmap(defaultBitmap, 180);

		// 重新绘制
		this.invalidate();
	}

	public void setLocked(String question) {
		defaultBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.mipmap.camera_scan_rect_lrft_top_default);
		// A non-empty question reloads and shows the lock icon. An empty one only stops the icon
		// from being drawn and leaves the bitmap as it was.
		if (StringUtil.isNotEmpty(question)) {
			lockBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.camera_scan_cover_lock);
			locked = true;
		} else {
			locked = false;
		}

		// 旋转左上角的bitmap得到其他三个角
		bitmap90 = rotateBitmap(defaultBitmap, 90);
		bitmap270 = rotateBitmap(defaultBitmap, 270);
		bitmap180 = rotateBitmap(defaultBitmap, 180);

		// 重新绘制
		this.invalidate();
	}

	/**
	 * 获取扫描框在屏幕中的位置
	 */
	public RectF getBox() {
		// Returns the window as fractions of the view size. For example, w 1080, h 1920, a 500 by
		// 90 px window and offsetY -30 give boxRect (290, 565, 790, 655), so left is 290/1080 and
		// top is 565/1920.
		return new RectF(boxRect.left * 1.0f / getWidth(), boxRect.top * 1.0f / getHeight(),
				boxRect.right * 1.0f / getWidth(), boxRect.bottom * 1.0f / getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 0xd7282b2d is ARGB, so the dimming colour is partly transparent.
		paint.setColor(0xd7282b2d);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(topRect, paint);
		canvas.drawRect(bottomRect, paint);
		canvas.drawRect(leftRect, paint);
		canvas.drawRect(rightRect, paint);
		canvas.drawBitmap(defaultBitmap, defaultBitmapX, defaultBitmapY, paint);
		canvas.drawBitmap(bitmap90, bitmap90X, bitmap90Y, paint);
		canvas.drawBitmap(bitmap270, bitmap270X, bitmap270Y, paint);
		canvas.drawBitmap(bitmap180, bitmap180X, bitmap180Y, paint);
		if (locked) {
			// rightRect.right is the view width and rightRect.bottom its height, so the icon is
			// centred on the window's centre point at width / 2 and height / 3 + offsetY.
			int l = (rightRect.right / 2 - lockBitmap.getWidth() / 2);
			int t = (rightRect.bottom / 3 + offsetY - lockBitmap.getHeight() / 2);
			canvas.drawBitmap(lockBitmap, l, t, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// leftRect and rightRect cover full-height columns on either side of the window. topRect
		// and bottomRect fill the space above and below it between those columns, so the four
		// rectangles together cover everything except boxRect.
		boxRect = new Rect((w - rectWidth) / 2, h / 3 - rectHeight / 2 + offsetY, (rectWidth + w)
				/ 2, h / 3 + rectHeight / 2 + offsetY);
		leftRect = new Rect(0, 0, (w - rectWidth) / 2, h);
		rightRect = new Rect((rectWidth + w) / 2, 0, w, h);
		topRect = new Rect((w - rectWidth) / 2, 0, (rectWidth + w) / 2, h / 3 - rectHeight / 2
				+ offsetY);
		bottomRect = new Rect((w - rectWidth) / 2, h / 3 + rectHeight / 2 + offsetY,
				(rectWidth + w) / 2, h);
		{
			// Each corner bitmap is placed rectMargin outside the window edge. Right and bottom
			// placements also subtract rectOffsetX, which is -3 dp, so they move 3 dp further
			// right or down.
			defaultBitmapX = (w - rectWidth) / 2 - rectMargin;
			defaultBitmapY = h / 3 - rectHeight / 2 + offsetY - rectMargin;

			bitmap90X = (rectWidth + w) / 2 - rectMargin - rectOffsetX;
			bitmap90Y = h / 3 - rectHeight / 2 + offsetY - rectMargin;

			bitmap270X = (w - rectWidth) / 2 - rectMargin;
			bitmap270Y = h / 3 + rectHeight / 2 + offsetY - rectMargin - rectOffsetX;

			bitmap180X = (rectWidth + w) / 2 - rectMargin - rectOffsetX;
			bitmap180Y = h / 3 + rectHeight / 2 + offsetY - rectMargin - rectOffsetX;
		}
	}

}
