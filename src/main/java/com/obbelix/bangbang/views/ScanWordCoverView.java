/*
 * Draws a scanning overlay: a translucent mask around a centred focus box a third of the way down,
 * a small crosshair, and the box outline in a skin-configured colour. onSizeChanged computes the
 * box and the four mask rectangles from the view size. onDraw and getBox read those rectangles, so
 * both depend on a size having been set. initView fixes the box at 250 by 45 dp.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;

import java.util.List;

/**
 * 自定义遮罩层 <br>
 * 1. 生成焦点所在的矩形框 <br>
 * 2. 绘制四边的遮罩，用于填充剩余空间
 */
public class ScanWordCoverView extends View {
	private Paint paint = new Paint();
	/** 用于绘制焦点框的矩形 */
	private Rect focusBox;
	/** 用于绘制左侧遮罩的矩形 */
	private Rect leftMask;
	/** 用于绘制右侧遮罩的矩形 */
	private Rect rightMask;
	/** 用于绘制顶部遮罩的矩形 */
	private Rect topMask;
	/** 用于绘制遮罩的矩形 */
	private Rect bottomMask;

	/**
	 * Vertical shift applied to the focus box and the top and bottom masks; nothing here changes
	 * it from 0.
	 */
	private int offsetY = 0;
	/** 聚焦框对应的宽度 */
	private int boxWidth = 0;
	/** 聚焦框对应的高度 */
	private int boxHeight = 0;

	private int edgeColor = Color.WHITE;

	public ScanWordCoverView(Context context) {
		super(context);
		initView(context);
	}

	public ScanWordCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ScanWordCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Skin colours are applied first, and edgeColor stays white when no skin attributes are
		// found.
		applyEdgeStyle();
		paint.setAntiAlias(true);// 抗锯齿
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);

		boxWidth = (int) (250 * metrics.density);
		boxHeight = (int) (45 * metrics.density);
	}

	public boolean applyEdgeStyle() {
		if (supportsStyle()) {
			// Attributes are looked up by this class's simple name. Only the one named edgeColor
			// is used, and true is returned whenever a list was found, even if it has no such
			// entry.
			List<ConfigStore.SkinAttr> resList = ConfigStore.getAttrs(getContext(), this.getClass().getSimpleName(), this);
			if (resList != null) {
				SkinManager skinManager = SkinManager.getInstance(getContext());
				for (ConfigStore.SkinAttr res : resList) {
					String resName = res.name;
					String resType = res.value;
					if ("edgeColor".equals(resName)) {
						edgeColor = skinManager.getColor(resType);
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 支持皮肤应用
	 */
	public boolean supportsStyle() {
		return true;
	}

	/**
	 * 返回聚焦框，相对于View大小变化的一个比例
	 */
	public RectF getBox() {
		// Each edge is divided by the view's width or height, giving fractions from 0 to 1; for
		// example, a left edge of 165 in a 1080 px wide view gives about 0.153.
		return new RectF(focusBox.left * 1.0f / getWidth(), focusBox.top * 1.0f / getHeight(), focusBox.right
			* 1.0f / getWidth(), focusBox.bottom * 1.0f / getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制遮罩
		paint.setColor(0x770a2a3a);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(topMask, paint);
		canvas.drawRect(bottomMask, paint);
		canvas.drawRect(leftMask, paint);
		canvas.drawRect(rightMask, paint);

		// 绘制中心焦点
		paint.setStrokeWidth(3);
		paint.setColor(0xffcccccc);
		int right_width = rightMask.right;
		int bottom_width = rightMask.bottom;
		// rightMask reaches the full width and height, so the crosshair sits at the horizontal
		// centre one third down, which is the focus box centre when offsetY is 0, with 10 px arms.
		canvas.drawLine(right_width / 2, bottom_width / 3 - 10, right_width / 2, bottom_width / 3 + 10, paint);
		canvas.drawLine(right_width / 2 - 10, bottom_width / 3, right_width / 2 + 10, bottom_width / 3, paint);

		// 绘制聚焦框
		paint.setColor(edgeColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRect(focusBox, paint);
	}

	/**
	 * 布局变化后更新各矩形框尺寸
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = w;
		int height = h;
		// Example: a 1080x1920 view at density 3 has a 750x135 box, so the focus box spans
		// 165..915 across and 573..707 down. The left and right masks fill the full height beside
		// it, and the top and bottom masks cover the box's columns above and below it.
		int focusLeft = (width - boxWidth) / 2; // 焦点框起始点
		int focusTop = height / 3 - boxHeight / 2 + offsetY;
		int focusRight = (boxWidth + width) / 2; // 焦点框结束点
		int focusBottom = height / 3 + boxHeight / 2 + offsetY;

		focusBox = new Rect(focusLeft, focusTop, focusRight, focusBottom);
		leftMask = new Rect(0, 0, (width - boxWidth) / 2, height);
		rightMask = new Rect((boxWidth + width) / 2, 0, width, height);
		topMask = new Rect((width - boxWidth) / 2, 0, (boxWidth + width) / 2, height / 3 - boxHeight / 2
			+ offsetY);
		bottomMask = new Rect((width - boxWidth) / 2, height / 3 + boxHeight / 2 + offsetY, (boxWidth + width) / 2,
			height);
	}
}
