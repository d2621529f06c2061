/*
 * Draws one bitmap into a floating-point rectangle, displayRect, and lets the user drag it with
 * one finger and pinch-scale it with two; onDraw stretches the whole bitmap (sourceRect) onto that
 * rectangle. fitImage builds displayRect from the view size, and onSizeChanged rebuilds it when
 * resizeAble is true; until a bitmap has been set, displayRect is null and onTouch ignores input.
 * onTouch first times taps and long presses and reports them to the listener. It then updates
 * touchMode and moves or scales displayRect. When a drag or pinch ends, fitInBounds pulls the
 * rectangle back against the view edges and clamps its scale.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbelix.bangbang.comm.utils.GraphicUtils;

/**
 * 自定义图片，{@link CommImageOverlayView#setBgBmp(Bitmap)}图片可放大、移动
 */
public class CommImageOverlayView extends View implements View.OnTouchListener {

	private final static String TAG = CommImageOverlayView.class.getSimpleName();

	boolean touchHandled = false;
	// 拦截影响viewpage的滑动
	boolean intercept = false;
	/**
	 * Previous single-finger position in view coordinates; each drag ACTION_MOVE moves the image
	 * by the difference from it and then replaces it.
	 */
	private PointF lastPoint = new PointF();
	private Bitmap bitmap;
	private boolean editable = true;
	/**
	 * 0代表默认【缺省】状态，1代表拖动状态，2代表放大缩小状态，
	 */
	private int touchMode = 0;
	/**
	 * 当前是否触摸
	 */
	private boolean changing = false;
	// 是否可以缩放大小
	private boolean resizeAble = true;
	// 上一次两指之间的距离
	private float lastSpan = 0.0f;
	/**
	 * 绘制图片的区域
	 */
	private RectF displayRect;
	/**
	 * 图片所占用的区域
	 */
	private Rect sourceRect;
	/**
	 * Where the first finger went down; the tap and long-press checks measure distance from here
	 * against a 50-pixel threshold.
	 */
	private PointF downPoint = new PointF();
	// 是否长按
	private boolean longTouched = false;
	/**
	 * Pending long-press runnable, non-null only between ACTION_DOWN and the up, cancel or
	 * 50-pixel move that removes it.
	 */
	private CheckForTap checkForTap;
	private CommImageOverlayListener listener;

	public CommImageOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view listens to its own touches, so onTouch runs before onTouchEvent and can consume
		// events first.
		setOnTouchListener(this);
	}

	/**
	 * 按照比例放大或缩小
	 *
	 * @param factor
	 */
	private synchronized void scaleBy(float factor) {
		// A zero or negative factor would collapse or mirror the rectangle, so it is ignored.
		if (factor <= 0) {
			return;
		}
		// Edges scale about the view centre, not the rectangle centre, so an off-centre image also
		// shifts; e.g. view width 400, left 100, factor 2: left becomes 200 + (100 - 200) * 2 = 0.
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		float left = displayRect.left;
		float right = displayRect.right;
		float top = displayRect.top;
		float bottom = displayRect.bottom;
		displayRect.left = centerX + (left - centerX) * factor;
		displayRect.right = centerX + (right - centerX) * factor;
		displayRect.top = centerY + (top - centerY) * factor;
		displayRect.bottom = centerY + (bottom - centerY) * factor;
		postInvalidate();
	}

	/**
	 * 平移
	 *
	 * @param deltaX
	 * @param deltaY
	 */
	private synchronized void moveBy(float deltaX, float deltaY) {
		displayRect.offset(deltaX, deltaY);
		invalidate();
	}

	/**
	 * 重置图片大小和位置
	 *
	 * @param touchMode graph state
	 */
	private void fitInBounds(int touchMode) {
		if (null == bitmap) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// A zero width or height means the view has no size yet, and the aspect-ratio test below
		// would divide by zero.
		if (width * height == 0) {
			return;
		}
		Rect dst = new Rect(0, 0, width, height);
		// True when the bitmap is proportionally wider than the view, so at fitted scale it fills
		// the width; the horizontal axis is then the one that must cover the view.
		boolean fitHeight = (float) bitmap.getWidth() / bitmap.getHeight() > (float) width / height;
		if (fitHeight) {
			// 左右
			if (displayRect.width() < dst.width()) {
				// Narrower than the view on the fill axis: reset to the fitted size instead of
				// shifting.
				fitImage(getWidth(), getHeight());
			} else if (displayRect.left > dst.left) {
				float deltaX1 = displayRect.left - dst.left;
				float deltaX2 = displayRect.right - dst.right;
				// Since the width is at least the view width here, the left gap is the smaller
				// value; e.g. left 30, right 530 in a 480-wide view gives min(30, 50) = 30, so
				// left lands on 0.
				moveBy(-Math.min(deltaX1, deltaX2), 0);
			} else if (displayRect.right < dst.right) {
				float deltaX1 = dst.right - displayRect.right;
				float deltaX2 = dst.left - displayRect.left;
				moveBy(Math.min(deltaX1, deltaX2), 0);
			}

			// 上下
			if (displayRect.top > dst.top && displayRect.bottom > dst.bottom) {
				float deltaY1 = displayRect.top - dst.top;
				float deltaY2 = displayRect.bottom - dst.bottom;
				moveBy(0, -Math.min(deltaY1, deltaY2));
			} else if (displayRect.bottom < dst.bottom && displayRect.top < dst.top) {
				float deltaY2 = dst.bottom - displayRect.bottom;
				float deltaY1 = dst.top - displayRect.top;
				moveBy(0, Math.min(deltaY1, deltaY2));
			}
			if (displayRect.height() < dst.height()) {
				moveBy(0, getHeight() / 2 - displayRect.centerY());
			}
		} else {
			// 上下
			if (displayRect.height() < dst.height()) {
				fitImage(getWidth(), getHeight());
			} else if (displayRect.top > dst.top) {
				float deltaY1 = displayRect.top - dst.top;
				float deltaY2 = displayRect.bottom - dst.bottom;
				moveBy(0, -Math.min(deltaY1, deltaY2));
			} else if (displayRect.bottom < dst.bottom) {
				float deltaY2 = dst.bottom - displayRect.bottom;
				float deltaY1 = dst.top - displayRect.top;
				moveBy(0, Math.min(deltaY1, deltaY2));
			}

			// 左右
			if (displayRect.left > dst.left && displayRect.right > dst.right) {
				float deltaX1 = displayRect.left - dst.left;
				float deltaX2 = displayRect.right - dst.right;
				moveBy(-Math.min(deltaX1, deltaX2), 0);
			} else if (displayRect.right < dst.right && displayRect.left < dst.left) {
				float deltaX1 = dst.right - displayRect.right;
				float deltaX2 = dst.left - displayRect.left;
				moveBy(Math.min(deltaX1, deltaX2), 0);
			}
			if (displayRect.width() < dst.width()) {
				moveBy(getWidth() / 2 - displayRect.centerX(), 0);
			}
		}

		// 限制放大倍数
		if (displayRect.width() > 8 * sourceRect.width()) {
			if (displayRect.width() > dst.width() || displayRect.height() > dst.height()) {
				scaleBy(8 * sourceRect.width() / displayRect.width());
			}
		}

		// 限制最小倍数
		if (displayRect.width() <= 10 || displayRect.height() <= 10) {
			scaleBy(10 / Math.min(displayRect.width(), displayRect.height()));
		}

		invalidate();
	}

	/**
	 * 平铺整个屏幕
	 *
	 * @param width
	 * @param height
	 */
	protected void fitImage(int width, int height) {
		if (bitmap == null) {
			return;
		}
		// 图片比视图更宽
		if ((float) bitmap.getWidth() / bitmap.getHeight() > (float) width / height) {
			// 以宽度为基础，缩放图片
			int imgHeight = (int) (width / ((float) bitmap.getWidth() / (float) bitmap.getHeight()));
			// Letterboxes the bitmap centred in the view: a 200x100 bitmap in a 400x400 view is
			// wider (2 > 1), so it becomes 400x200 with top (400 - 200) / 2 = 100, edges rounded
			// by integer division.
			int imgWidth = width;
			displayRect = new RectF((width - imgWidth) / 2, (height - imgHeight) / 2, (width + imgWidth) / 2,
					(height + imgHeight) / 2);
		} else {
			// 图片比视图更窄
			// 以高度为基础缩放图片
			int imgWidth = (int) (height * ((float) bitmap.getWidth() / (float) bitmap.getHeight()));
			int imgHeight = height;
			displayRect = new RectF((width - imgWidth) / 2, (height - imgHeight) / 2, (width + imgWidth) / 2,
					(height + imgHeight) / 2);
		}
		invalidate();
	}

	/**
	 * recycle frees the bitmap's pixels, so the caller must not draw or reuse that bitmap
	 * elsewhere afterwards; displayRect and sourceRect are kept.
	 */
	public void destroy() {
		if (null != bitmap) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While intercept is true, events are reported unconsumed without reaching onTouch or
		// onTouchEvent.
		if (intercept) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public int[] getBitmapSize() {
		int[] size = new int[2];
		// Before any rectangle exists the result stays {0, 0}; otherwise sizes are truncated to
		// ints.
		if (null != displayRect) {
			size[0] = (int) (displayRect.right - displayRect.left);
			size[1] = (int) (displayRect.bottom - displayRect.top);
		}
		return size;
	}

	public boolean getResizeAnable() {
		return resizeAble;
	}

	public boolean isChanging() {
		return changing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != bitmap) {
			// The rectangle may extend past the view; the canvas clips whatever lies outside.
			canvas.drawBitmap(bitmap, sourceRect, displayRect, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 重新布局时是否还要调整图片大小和位置
		if (resizeAble) {
			// When resizing is allowed, any zoom or pan is discarded and the image is refitted to
			// the new size.
			fitImage(w, h);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (null == displayRect || !editable) {
			return false;
		}

		// Unmasked getAction matches down and up only for the primary pointer; second-finger down
		// and up events carry the pointer index and are handled below.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set(event.getX(), event.getY());
			changing = true;
			if (null == checkForTap) {
				checkForTap = new CheckForTap();
				// The long press fires after 500 ms unless the finger moves 50 pixels or lifts
				// first.
				postDelayed(checkForTap, 500);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (GraphicUtils.dst(downPoint.x, downPoint.y, event.getX(), event.getY()) >= 50) {
				if (null != checkForTap) {
					removeCallbacks(checkForTap);
					checkForTap = null;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (null != checkForTap) {
				removeCallbacks(checkForTap);
				checkForTap = null;
			}
			if (!longTouched) {
				// A touch that ends within 50 pixels of its start, without a long press, counts as
				// a tap.
				if (null != listener && GraphicUtils.dst(downPoint.x, downPoint.y, event.getX(), event.getY()) <= 50) {
					listener.touchEnd();
				}
			}

			longTouched = false;

			changing = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			changing = false;
			if (null != checkForTap) {
				removeCallbacks(checkForTap);
				checkForTap = null;
			}
			break;
		}

		// Gestures with three or more fingers are left unhandled and return false.
		int pcnt = event.getPointerCount();
		if (pcnt <= 2) {
			if (pcnt == 2) {
				touchMode = 2;
			} else {
				// Clearing bit 2 turns pinch mode back to idle and leaves drag mode (1) intact.
				touchMode &= ~2;
			}

			float x = event.getX();
			float y = event.getY();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (pcnt == 1) {
					// A drag starts only if the finger lands on the image.
					if (displayRect.contains((int) x, (int) y)) {
						lastPoint.set(x, y);
						touchMode = 1;
					}
				}
			} else if (touchMode == 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					fitInBounds(touchMode);
					touchMode = 0;
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					int deltaX = (int) (x - lastPoint.x);
					int deltaY = (int) (y - lastPoint.y);
					if (intercept) {
						// With intercept set, horizontal motion stops once the matching edge is
						// already inside the view: rightward when the left edge is at or past 0,
						// leftward when the right edge is within the width.
						if ((x - lastPoint.x >= 0 && displayRect.left >= 0))
							deltaX = 0;
						if ((x - lastPoint.x <= -0 && displayRect.right <= getWidth()))
							deltaX = 0;
					}
					moveBy(deltaX, deltaY);
					lastPoint.set(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
					touchMode = 0;
					invalidate();
					break;
				}
			} else if (touchMode == 2) {
				// Only the distance between the two fingers is used, so this offset does not
				// change the result.
				float x1 = event.getX(0) - getLeft();
				float y1 = event.getY(0) - getTop();
				float x2 = event.getX(1) - getLeft();
				float y2 = event.getY(1) - getTop();

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_POINTER_DOWN:
					// The span is recorded when the second finger lands, and each move scales by
					// the new span over the previous one; e.g. 150 / 100 = 1.5.
					lastSpan = GraphicUtils.dst(x1, y1, x2, y2);
					break;
				case MotionEvent.ACTION_MOVE:
					float span = GraphicUtils.dst(x1, y1, x2, y2);
					float ratio = span / lastSpan;
					lastSpan = span;
					scaleBy(ratio);
					lastPoint.set(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting either finger ends the pinch and pulls the image back into bounds.
					fitInBounds(touchMode);
					touchMode = 0;
					break;
				}
			}

			// editable is already known true here, so the event is consumed.
			return editable;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	/**
	 * 设置预览图片
	 *
	 * @param bitmap
	 */
	public boolean setBgBmp(Bitmap bitmap) {
		// The bitmap is kept by reference and later recycled by destroy; null clears sourceRect
		// but leaves displayRect, and onDraw then draws nothing.
		this.bitmap = bitmap;
		if (null != bitmap) {
			int width = getWidth();
			int height = getHeight();
			sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			fitImage(width, height);
		} else {
			sourceRect = null;
		}

		return true;
	}

	/**
	 * 设置图片区域大小
	 *
	 * @param width
	 * @param height
	 */
	public void setBitmapSize(int width, int height) {
		// Only heights taller than the bitmap's own take effect; the rectangle keeps the bitmap's
		// aspect ratio and is centred horizontally in width.
		if (null != bitmap) {
			int bitmapHeight = bitmap.getHeight();
			if (height > bitmapHeight) {
				float bitmapScale = (float) bitmap.getWidth() / (float) bitmapHeight;
				int imgWidth = (int) (height * bitmapScale);
				int imgHeight = height;
				int left = (width - imgWidth) / 2;
				int top = (bitmapHeight - imgHeight) / 2;
				int right = left + imgWidth;
				int bottom = top + imgHeight;
				displayRect = new RectF(left, top, right, bottom);
				invalidate();
			}
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	public void setOverlayListener(CommImageOverlayListener listener) {
		this.listener = listener;
	}

	public void setReSizeAnable(boolean anable) {
		this.resizeAble = anable;
	}

	/**
	 * The constructor clears longTouched at each new down, and run sets it so the following
	 * ACTION_UP is not reported as a tap.
	 */
	class CheckForTap implements Runnable {

		public CheckForTap() {
			longTouched = false;
		}

		@Override
		public void run() {
			longTouched = true;
			if (null != listener)
				listener.onLongTouch();
		}
	}
}
