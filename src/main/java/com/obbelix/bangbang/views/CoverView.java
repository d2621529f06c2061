/*
 * Draws a scanner overlay that darkens everything outside a centred box of 295 x 95 dp, outlines
 * the box, slides a scan-line bitmap down through it 3 px per draw, and marks its corners with
 * thick brackets. The box and the four shade rectangles are computed in onSizeChanged; the edge
 * colour and scan-line drawable come from the skin config during init. getBox reports the box as
 * fractions of the view size. Nothing in this class schedules redraws, so the line moves only when
 * something invalidates the view.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;

import java.util.List;

/**
 * 遮盖物（对焦框）
 * 
 */
public class CoverView extends View {

	private Paint paint;

	/**
	 * An edgeColor of -1 is opaque white until the skin sets it.
	 */
	private int boxWidth = 0, boxHeight = 0, edgeColor = -1;

	private Rect leftRect, rightRect, topRect, bottomRect, boxRect;

	private Bitmap scanBitmap;
	private Rect scanSrcRect, scanDstRect;
	private int scanOffset = 0;
	private BitmapFactory.Options bitmapOptions;
	private Drawable.ConstantState scanLineState;

	public CoverView(Context context) {
		super(context);
		init(context);
	}

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The box centre sits 80 px below a third of the height. Example: 720 x 1200 with a 590 x
		// 190 px box gives top 385, bottom 575, left 65 and right 655. The left and right shades
		// run the full height, and the top and bottom shades fill the space between them.
		int biasHeight = h / 3 - boxHeight / 2 + 80;

		boxRect = new Rect((w - boxWidth) / 2, biasHeight, (boxWidth + w) / 2, h / 3
				+ boxHeight / 2 + 80);
		leftRect = new Rect(0, 0, (w - boxWidth) / 2, h);
		rightRect = new Rect((boxWidth + w) / 2, 0, w, h);
		topRect = new Rect((w - boxWidth) / 2, 0, (boxWidth + w) / 2, biasHeight);
		bottomRect = new Rect((w - boxWidth) / 2, h / 3 + boxHeight / 2 + 80, (boxWidth + w) / 2, h);
	}

	private void init(Context context) {
		// Styles load first so scanLineState is ready for the bitmap below.
		loadStyles();
		paint = new Paint();
		paint.setAntiAlias(true);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		boxWidth = (int) (295 * dm.density);
		boxHeight = (int) (95 * dm.density);
		bitmapOptions = new BitmapFactory.Options();
		// Without a scan_line skin value, scanBitmap stays null; here bitmapOptions only carries
		// the scan bitmap's width and height to onDraw.
		if (scanLineState != null) {
			scanBitmap = drawableToBitmap(scanLineState.newDrawable());
			bitmapOptions.outWidth = scanBitmap.getWidth();
			bitmapOptions.outHeight = scanBitmap.getHeight();
		}

		scanSrcRect = new Rect();
		scanDstRect = new Rect();
	}

	/**
	 * A BitmapDrawable yields its own bitmap. A nine-patch is rendered at its intrinsic size into
	 * a new bitmap, RGB_565 if opaque and ARGB_8888 otherwise. Any other drawable gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			Bitmap bitmap2 = Bitmap.createBitmap(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap2);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			bitmap = bitmap2;
		}
		return bitmap;
	}

	/**
	 * Reads skin attributes keyed by the runtime class's simple name. Only edgeColor and scan_line
	 * are used, and others are ignored. Returns true whenever a list came back, even if nothing
	 * matched.
	 */
	public boolean loadStyles() {
		boolean result = false;
		if (shouldLoadStyles()) {
			List<ConfigStore.SkinAttr> attrs = ConfigStore.getSkinAttrs(getContext(), getClass()
					.getSimpleName(), this);
			if (attrs != null) {
				SkinManager skinManager = SkinManager.getInstance(getContext());
				for (ConfigStore.SkinAttr skinAttr : attrs) {
					String name = skinAttr.name;
					String value = skinAttr.value;
					if ("edgeColor".equals(name)) {
						edgeColor = skinManager.getColor(value);
					} else if ("scan_line".equals(name)) {
						scanLineState = skinManager.getDrawableState(value);
					}
				}
				result = true;
			}
		}
		return result;
	}

	public boolean shouldLoadStyles() {
		return true;
	}

	public RectF getBox() {
		// onSizeChanged must have run first. With the example box, left is 65/720 ≈ 0.09 and top
		// is 385/1200 ≈ 0.32.
		return new RectF(boxRect.left * 1.0f / getWidth(), boxRect.top * 1.0f / getHeight(),
				boxRect.right * 1.0f / getWidth(), boxRect.bottom * 1.0f / getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xcc000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(topRect, paint);
		canvas.drawRect(bottomRect, paint);
		canvas.drawRect(leftRect, paint);
		canvas.drawRect(rightRect, paint);

		// 框边
		paint.setColor(edgeColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRect(boxRect, paint);

		// 扫描线
		paint.setColor(0xffff0000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		// The wrap keeps the line inside the box: with an inner height of 190 the offset runs 0,
		// 3, ..., 180, then 183 resets to 0.
		if (scanOffset > bottomRect.top - topRect.bottom - 10) {
			scanOffset = 0;
		}
		scanSrcRect.set(0, 0, bitmapOptions.outWidth, bitmapOptions.outHeight);
		// The bitmap is stretched across the box width at its own height.
		scanDstRect.set(leftRect.right, topRect.bottom + scanOffset, rightRect.left,
				topRect.bottom + scanOffset + bitmapOptions.outHeight);
		// 绘制扫描线
		canvas.drawBitmap(scanBitmap, scanSrcRect, scanDstRect, paint);
		scanOffset += 3;

		// 边框
		paint.setColor(edgeColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		// 上方两角
		canvas.drawLine(leftRect.right - 2, topRect.bottom, leftRect.right + 30, topRect.bottom,
				paint);
		canvas.drawLine(rightRect.left - 30, topRect.bottom, rightRect.left + 2, topRect.bottom,
				paint);
		canvas.drawLine(leftRect.right, topRect.bottom - 2, leftRect.right, topRect.bottom + 30,
				paint);
		canvas.drawLine(rightRect.left, topRect.bottom - 2, rightRect.left, topRect.bottom + 30,
				paint);
		// 下方两角
		canvas.drawLine(leftRect.right - 2, bottomRect.top, leftRect.right + 30, bottomRect.top,
				paint);
		canvas.drawLine(rightRect.left - 30, bottomRect.top, rightRect.left + 2, bottomRect.top,
				paint);
		canvas.drawLine(leftRect.right, bottomRect.top + 2, leftRect.right, bottomRect.top - 30,
				paint);
		canvas.drawLine(rightRect.left, bottomRect.top + 2, rightRect.left, bottomRect.top - 30,
				paint);
	}
}
