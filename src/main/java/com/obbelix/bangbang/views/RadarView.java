/*
 * Animates a radar built from layers: a skinned background, four oval rings that grow from the
 * centre and wrap around, and random dots that shrink and fade after the sweep passes. A rotating
 * light sweep and a centre image sit on top. Skin drawables are fetched per skin name, and
 * takeThemeBitmaps pulls bitmaps from them. onLayout sizes the rects and ring matrices and starts
 * a repeating 5-second rotation. Each animator tick updates the sweep, dots and rings in
 * onAnimationUpdate, then invalidates so onDraw paints the layers. setPointCount places dots from
 * the current width and height, so before layout every dot lands at the origin.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.obbelix.util.BitmapUtils;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.PrefsUtil;

import java.util.List;

public class RadarView extends View implements ValueAnimator.AnimatorUpdateListener {
	private String lastThemeKey;
	private Drawable bgDrawable;

	private Drawable ovalDrawable;
	private Drawable centerDrawable;

	private static final String TAG = RadarView.class.getSimpleName();
	private int width = 0;
	private int height = 0;
	private Bitmap ovalBitmap = null;
	private Bitmap bgBitmap = null;
	private Bitmap lightBitmap = null;
	private Bitmap centreBitmap = null;

	private Paint bitmapPaint;
	private ValueAnimator rotateAnimator;
	private Rect bgSrcRect;
	private Rect bgDestRect;
	private Rect centreSrcRect;
	private Rect centreDestRect;
	private Matrix[] scaleMatrices;
	private float[] ringOffsets;
	private int radius;
	private Matrix sweepMatrix;
	private final float minAngle = 0;
	private final float maxAngle = 359;
	private Paint strokePaint;
	private int pointSize = 12;
	private int pointCount = 0;
	private Point[] points = null;
	private Paint[] pointPaints;
	private Point center = new Point();
	private double[] pointDistances;
	private float[] pointRadii;
	private float ringSpeed = 1f;

	public RadarView(Context context) {
		super(context);
		init(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Outside edit mode the first call always loads, since lastThemeKey starts null; the three
		// skin drawables must then be bitmap drawables or the casts in takeThemeBitmaps fail.
		if (!isInEditMode()) loadThemeDrawables();

		// Ring growth in px per animator tick is the stored float times 0.4; a stored 2 gives
		// 0.8px.
		ringSpeed = PrefsUtil.getFloat("common_prefs", "common_dm", 2f) * 0.4F;

		takeThemeBitmaps();
		// The light sweep comes from app resources, not from the skin.
		lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.today_lock_radar_light);
		pointSize = getResources().getDimensionPixelSize(R.dimen.radar_point_size);

		sweepMatrix = new Matrix();

		bitmapPaint = new Paint();
		bitmapPaint.setStyle(Paint.Style.FILL);
		bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		strokePaint = new Paint();
		// 0xffffff has zero alpha; the setAlpha(255) call that follows makes it opaque white.
		strokePaint.setColor(0xffffff);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAlpha(255);

		// The angle runs linearly from 0 to 359 over 5 seconds and repeats indefinitely; onLayout
		// starts it once the view has a size.
		rotateAnimator = ValueAnimator.ofFloat(minAngle, maxAngle);
		rotateAnimator.setDuration(5000);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.addUpdateListener(this);
	}

	/**
	 * Takes the drawn bitmaps from the skin drawables; once the view is laid out, the oval is
	 * scaled to its size as onLayout does.
	 */
	private void takeThemeBitmaps() {
		bgBitmap = ((BitmapDrawable) bgDrawable).getBitmap();
		ovalBitmap = ((BitmapDrawable) ovalDrawable).getBitmap();
		if (width > 0 && height > 0) ovalBitmap = Bitmap.createScaledBitmap(ovalBitmap, width, height, false);
		centreBitmap = ((BitmapDrawable) centerDrawable).getBitmap();

		bgSrcRect = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
		// bgDestRect assigned later

		centreSrcRect = new Rect(0, 0, centreBitmap.getWidth(), centreBitmap.getHeight());
		// centreDestRect assigned later
	}

	public void startAnimation() {
		if (rotateAnimator != null && !rotateAnimator.isStarted()) rotateAnimator.start();
	}

	public void stopAnimation() {
		if (rotateAnimator != null)

			if (rotateAnimator.isRunning()) rotateAnimator.cancel();

	}

	/**
	 * Returns false when the skin name is unchanged. Otherwise it returns true even when no skin
	 * attributes are found, and in that case the drawables are left as they were. Only the three
	 * known names are applied.
	 */
	public boolean loadThemeDrawables() {
		if (!themeChanged()) return false;
		List<ConfigStore.SkinAttr> skinAttrs = ConfigStore.getSkinAttrs(getContext(), getClass().getSimpleName(), this);

		if (skinAttrs == null) return true;
		SkinManager skinManager = SkinManager.getInstance(getContext());
		for (ConfigStore.SkinAttr skinAttr : skinAttrs) {

			if ("today_lock_radar_bg".equals(skinAttr.name)) {
				bgDrawable = skinManager.getDrawable(skinAttr.value);
			}
			else if ("today_lock_radar_oval".equals(skinAttr.name)) {
				ovalDrawable = skinManager.getDrawable(skinAttr.value);
			}
			else if ("today_lock_radar_centre".equals(skinAttr.name)) {
				centerDrawable = skinManager.getDrawable(skinAttr.value);
			}
		}

		return true;

	}

	/**
	 * As a side effect this records the current skin name, so a second call under the same skin
	 * returns false.
	 */
	public boolean themeChanged() {

		SkinManager skinManager = SkinManager.getInstance(getContext());
		if (skinManager.getSkinName().equals(lastThemeKey)) return false;
		else {
			lastThemeKey = skinManager.getSkinName();
			return true;
		}

	}

	@Override
	public void dispatchWindowVisibilityChanged(final int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			// Picks up a skin switch made while the view was not visible.
			if (loadThemeDrawables()) {
				takeThemeBitmaps();
				invalidate();
			}
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float angle = (Float) animation.getAnimatedValue();
		sweepMatrix.setRotate(angle, width / 2, height / 2);
		// The dots are updated only after setPointCount has filled arrays of the matching length.
		if (pointPaints != null && pointPaints.length == pointCount) for (int i = 0; i < pointCount; i++) {
			double ao = BitmapUtils.calculateAngle(center, points[i]);
			float sa;
			// sa is largest just after the sweep passes a dot. For example, angle 90 and ao 30
			// give 1 - 60/360 ≈ 0.83 (alpha 212), while angle 30 and ao 90 give 60/360 ≈ 0.17.
			if ((angle - ao) > 0.0) {
				// 顺时针
				sa = 1.0F - (float) ((angle - ao) / 360.0); // 360为360度
			}
			else {
				sa = (float) ((ao - angle) / 360.0);
			}
			pointPaints[i].setAlpha((int) (255.0f * sa));
			pointRadii[i] = sa * pointSize;
		}
		// Each ring grows by ringSpeed and restarts at 0 on reaching 96% of radius. It is scaled
		// by offset/radius, so a radius of 200 and offset 100 give 0.5, about (radius, radius),
		// which is the centre when the view is square.
		if (ringOffsets != null) for (int i = 0; i < ringOffsets.length; i++) {
			float newOffset = ringOffsets[i] + ringSpeed;

			if (newOffset >= 0.96 * radius) newOffset = 0;
			ringOffsets[i] = newOffset;
			float scale = newOffset / radius;
			scaleMatrices[i].setScale(scale, scale, radius, radius);
		}

		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Adds anti-aliasing and bitmap filtering to every bitmap drawn below, including the
		// matrix-scaled rings.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// Layers are drawn bottom to top: background, rings, dots, sweep, centre image.
		canvas.drawBitmap(bgBitmap, bgSrcRect, bgDestRect, bitmapPaint);

		if (scaleMatrices != null) for (int i = 0; i < scaleMatrices.length; i++) {
			canvas.drawBitmap(ovalBitmap, scaleMatrices[i], bitmapPaint);
		}

		if (points != null) for (int j = 0; j < points.length; j++)
			canvas.drawCircle(points[j].x, points[j].y, pointRadii[j], pointPaints[j]);

		canvas.drawBitmap(lightBitmap, sweepMatrix, bitmapPaint);

		canvas.drawBitmap(centreBitmap, centreSrcRect, centreDestRect, bitmapPaint);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = right - left;
		height = bottom - top;
		if (changed) {
			center.x = width / 2;
			center.y = height / 2;
			bgDestRect = new Rect(0, 0, width, height);
			// The centre image is a square a third of the width across; a width of 600 gives 200px
			// around the centre.
			int centerOffset = width / 6;

			centreDestRect = new Rect(center.x - centerOffset, center.y - centerOffset, center.x + centerOffset,
					center.y + centerOffset);

			// The rings start evenly staggered: a radius of 300 gives offsets 0, 75, 150 and 225,
			// so they are spread out from the first tick.
			ringOffsets = new float[4];
			scaleMatrices = new Matrix[4];
			radius = width / 2;
			for (int i = 0; i < ringOffsets.length; i++) {
				ringOffsets[i] = radius * i / ringOffsets.length;
				Matrix m = new Matrix();
				scaleMatrices[i] = m;

			}

			if (lightBitmap != null) {
				// Scaling the light to the view's size makes its rotation about the view centre
				// cover the whole view.
				lightBitmap = Bitmap.createScaledBitmap(lightBitmap, width, height, false);

			}

			if (ovalBitmap != null) {
				ovalBitmap = Bitmap.createScaledBitmap(ovalBitmap, width, height, false);
			}

			if (rotateAnimator != null && !rotateAnimator.isStarted()) rotateAnimator.start();
		}
	}

	/**
	 * Each dot's x and y fractions are redrawn until they fall in (1/6, 0.9]; a width of 600 keeps
	 * x in (100, 540]. pointRadii starts at zero, so dots stay invisible until the next animator
	 * tick sets them.
	 */
	public void setPointCount(int count) {
		this.pointCount = count;
		pointPaints = new Paint[pointCount];
		for (int i = 0; i < pointCount; i++) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);
			p.setColor(0xffffff);
			p.setAlpha(255);
			pointPaints[i] = p;
		}
		this.points = new Point[pointCount];
		for (int i = 0; i < count; i++) {

			double rwp = Math.random();
			double rhp = Math.random();
			final double InvalidMin = 2.0 / 12;
			final double InvalidMax = 0.9;
			// 在图片宽高的 (1/6, 0.9] 范围内随机取点
			while (rwp <= InvalidMin || rwp > InvalidMax) {
				rwp = Math.random();
			}

			while ((rhp <= InvalidMin || rhp > InvalidMax)) {
				rhp = Math.random();
			}

			int x = (int) (rwp * width);
			int y = (int) (rhp * height);

			Point p = new Point(x, y);
			points[i] = p;
		}

		pointDistances = new double[this.pointCount];
		for (int i = 0; i < this.pointCount; i++) {
			double distance = BitmapUtils.calculateAngle(center, points[i]);
			pointDistances[i] = distance;
		}

		this.pointRadii = new float[this.pointCount];
	}
}
