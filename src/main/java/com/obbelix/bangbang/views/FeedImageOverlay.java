/*
 * Draws one bitmap into a movable destination rectangle and turns touches on it into click,
 * long-press and drag gestures. setBitmap or setImageUrl supplies the bitmap, layoutBitmap scales
 * it to the view width, and onDraw paints the whole bitmap into bitmapRect. onTouch reports clicks
 * and long presses to the OverlayListener and moves bitmapRect while one finger drags. On release
 * it calls adjustPosition, which pulls the rectangle back so it fills or centres in the view.
 * bitmapRect stays null until layoutBitmap has run with a bitmap set, and until then touches are
 * left unhandled.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbelix.bangbang.api.OverlayListener;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.bangbang.util.MathUtil;

public class FeedImageOverlay extends View implements View.OnTouchListener {
	private Bitmap bitmap;
	/**
	 * Destination rectangle in view coordinates; its size sets the scale and its offset the pan,
	 * and every drag and adjustPosition moves it.
	 */
	private RectF bitmapRect;
	/**
	 * Covers the whole bitmap and is rebuilt by setBitmap.
	 */
	private Rect sourceRect;

	private PointF lastPoint = new PointF();

	private boolean editable = true;
	/**
	 * 0 is idle, 1 is a one-finger drag that started inside bitmapRect, and 2 means two pointers
	 * are down; bit 2 is cleared again when the pointer count drops.
	 */
	private int touchMode = 0;

	private Paint paint;
	private boolean pressed = false;
	/**
	 * When false, onSizeChanged leaves bitmapRect as it is.
	 */
	private boolean resizeAnable = true;
	private OverlayListener overlayListener;
	private LongPressTask longPressTask;
	/**
	 * Set when LongPressTask runs so that the following ACTION_UP skips the click callback; it is
	 * cleared on ACTION_UP and whenever a new task is built.
	 */
	private boolean longPressFired = false;
	/**
	 * Where the current gesture started; both the click test and long-press cancellation measure
	 * distance from here.
	 */
	PointF downPoint = new PointF();

	/**
	 * Posted on ACTION_DOWN; if neither movement nor release removes it within 500 ms, it marks
	 * the press as long and notifies the listener.
	 */
	class LongPressTask implements Runnable {
		public LongPressTask() {
			longPressFired = false;
		}

		@Override
		public void run() {
			longPressFired = true;
			if (overlayListener != null) {
				overlayListener.onOverlayLongPress();
			}
		}
	}

	private boolean intercept = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While intercept is set, neither the view nor its touch listener sees any event, and each
		// event is reported unhandled.
		if (intercept)
			return false;
		else
			return super.dispatchTouchEvent(event);
	}

	public FeedImageOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(Color.RED);

		this.setOnTouchListener(this);
	}

	/**
	 * Returns the width and height of bitmapRect truncated to int, or {0, 0} when nothing has been
	 * laid out.
	 */
	public int[] getBitmapSize() {
		int[] size = new int[2];
		if (bitmapRect != null) {
			size[0] = (int) (bitmapRect.right - bitmapRect.left);
			size[1] = (int) (bitmapRect.bottom - bitmapRect.top);
		}
		return size;
	}

	public boolean getResizeAnable() {
		return resizeAnable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && bitmapRect != null) {
			// A null Paint draws with default settings.
			canvas.drawBitmap(bitmap, sourceRect, bitmapRect, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (resizeAnable) {
			layoutBitmap(w, h);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no laid-out rectangle or with editing off, the event is left unhandled.
		if (bitmapRect == null || !editable)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set(event.getX(), event.getY());
			pressed = true;
			// fires the long press callback unless cancelled before 500 ms
			if (longPressTask == null) {
				longPressTask = new LongPressTask();
				this.postDelayed(longPressTask, 500);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			if (longPressTask != null) {
				this.removeCallbacks(longPressTask);
				longPressTask = null;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (longPressTask != null) {
				this.removeCallbacks(longPressTask);
				longPressTask = null;
			}

			// A release counts as a click only if the long press did not fire and the finger ended
			// within 50 of downPoint, as MathUtil.distance measures it.
			if (!longPressFired && overlayListener != null) {

				float distance = MathUtil.distance(downPoint.x, downPoint.y, event.getX(), event
						.getY());
				if (distance <= 50) {
					overlayListener.onOverlayClick();
				}
			}
			longPressFired = false;
			pressed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float distance = MathUtil.distance(downPoint.x, downPoint.y, event.getX(), event
					.getY());
			// Moving 50 or more from the start cancels the pending long press; the drag itself is
			// handled further down.
			if (distance >= 50 && longPressTask != null) {
				this.removeCallbacks(longPressTask);
				longPressTask = null;
			}
			break;
		}
		int pointCount = event.getPointerCount();
		// Three or more pointers leave the event unhandled without touching touchMode.
		if (pointCount > 2) {
			return false;
		}
		// Two pointers switch to zoom mode and end any one-finger drag; otherwise clearing bit 2
		// turns mode 2 back to 0 and leaves mode 1 as it is.
		if (pointCount == 2) {
			touchMode = 2;
		} else {
			touchMode &= ~2;
		}

		float eventx = event.getX();
		float eventy = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A drag only starts when a single finger lands on the bitmap; elsewhere touchMode
			// keeps its value.
			if (pointCount == 1 && bitmapRect.contains((int) eventx, (int) eventy)) {
				lastPoint.set(eventx, eventy);
				touchMode = 1;
			}
		} else {
			if (touchMode == 1) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Deltas are truncated to whole pixels. An edge is only blocked once it is
					// already inside, so with left at -20 a +30 move still applies and leaves left
					// at 10; only the next rightward move is dropped, and adjustPosition pulls the
					// edge back on release.
					float dx = (int) (eventx - lastPoint.x);
					float dy = (int) (eventy - lastPoint.y);
					// do not drag an edge further in once it is inside the view
					if (eventx - lastPoint.x >= 0 && bitmapRect.left >= 0) {
						dx = 0;
					}
					if (eventx - lastPoint.x <= -0
							&& bitmapRect.right <= getWidth()) {
						dx = 0;
					}
					if (eventy - lastPoint.y >= 0 && bitmapRect.top >= 0) {
						dy = 0;
					}
					if (eventy - lastPoint.y <= -0
							&& bitmapRect.bottom <= getHeight()) {
						dy = 0;
					}
					offsetBitmap(dx, dy);
					// lastPoint advances even when a delta was dropped, so blocked movement is not
					// replayed later.
					lastPoint.set(eventx, eventy);
					this.invalidate();
					break;
				case MotionEvent.ACTION_UP:
					adjustPosition(touchMode);
					touchMode = 0;
					this.invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
					touchMode = 0;
					this.invalidate();
					break;
				}
			}
			// zoom mode
			else if (touchMode == 2) {
				// getActionMasked is needed because ACTION_POINTER_UP carries the pointer index in
				// its upper bits. Zoom mode only records the point and re-snaps on pointer-up;
				// bitmapRect is not resized here.
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_POINTER_UP:
					adjustPosition(touchMode);
					touchMode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					lastPoint.set(eventx, eventy);
					invalidate();
					break;
				}
			}

		}

		// editable is always true at this point, so every event that reaches here is consumed.
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	protected void layoutBitmap(int width, int height) {
		// Returns only when both sizes are 0, so a view with just one zero dimension still gets a
		// rectangle.
		if (width == 0 && height == 0)
			return;
		if (bitmap == null)
			return;

		int newHeight;

		// 适应宽度显示完整图片
		{
			// Fits the full view width and scales the height by the aspect ratio, plus 1 px. For
			// example, width 720 with a 1000x500 bitmap gives 720 / 2.0 + 1 = 361, so bitmapRect
			// becomes (0, 0, 720, 361); the top is always 0.
			newHeight = (int) (width / ((float) bitmap.getWidth() / bitmap
					.getHeight())) + 1;
			// l always evaluates to 0 and r to width.
			int l = (width - width) / 2;
			int r = (width + width) / 2;
			bitmapRect = new RectF(l, 0, r, newHeight);
		}
		this.invalidate();
	}

	private void offsetBitmap(float dx, float dy) {
		synchronized (this) {
			bitmapRect.offset(dx, dy);
			this.invalidate();
		}
	}

	/**
	 * Pulls bitmapRect back after a gesture. fitWidth is true when the bitmap is relatively wider
	 * than the view. If the rectangle has become narrower than the view on that axis, layoutBitmap
	 * rebuilds it; otherwise an edge that came inside is pushed back out. The other axis is then
	 * shifted by the smaller gap and centred if it is shorter than the view.
	 */
	public void adjustPosition(int mode) {

		if (bitmap != null) {
			int width = getWidth();
			int height = getHeight();
			// There is nothing to fit against before the view has a size; the product is 0 if
			// either side is.
			if (width * height == 0) {
				return;
			}
			Rect visibaleRect = new Rect(0, 0, width, height);
			boolean fitWidth = ((float) bitmap.getWidth() / bitmap
					.getHeight()) > ((float) width / (float) height) ? true
					: false;

			if (fitWidth) {
				if (bitmapRect.width() < visibaleRect.width()) {
					layoutBitmap(getWidth(), getHeight());
				} else {
					if (bitmapRect.left > visibaleRect.left) {
						// When the left edge has come inside, the rectangle shifts left by that
						// gap, capped by the right overhang; for example, left 40 and right 800 in
						// a 720-wide view move by min(40, 80) = 40.
						float offset = Math.min(bitmapRect.left
								- visibaleRect.left, bitmapRect.right
								- visibaleRect.right);
						offsetBitmap(-offset, 0);
					} else if (bitmapRect.right < visibaleRect.right) {
						float offset = Math.min(visibaleRect.right
								- bitmapRect.right, visibaleRect.left
								- bitmapRect.left);

						offsetBitmap(offset, 0);
					}
				}

				// On this axis the rectangle only moves when both edges lie beyond the same side,
				// and it moves by the smaller of the two gaps.
				if (bitmapRect.top > visibaleRect.top
						&& bitmapRect.bottom > visibaleRect.bottom) {
					float offset = Math.min(bitmapRect.top - visibaleRect.top,
							bitmapRect.bottom - visibaleRect.bottom);

					offsetBitmap(0, -offset);
				} else if (bitmapRect.bottom < visibaleRect.bottom
						&& bitmapRect.top < visibaleRect.top) {
					float offset = Math.min(visibaleRect.bottom
							- bitmapRect.bottom, visibaleRect.top
							- bitmapRect.top);

					offsetBitmap(0, offset);
				}

				if (bitmapRect.height() < visibaleRect.height()) {
					// Centres a rectangle shorter than the view; for example, a height of 1280 and
					// a rectangle from 0 to 361 give 640 - 180.5 = 459.5. getHeight() / 2 is
					// integer division.
					float centered = getHeight() / 2 - bitmapRect
							.centerY();
					offsetBitmap(0, centered);
				}

			} else {

				// Mirrors the branch above with the axes swapped: height is the fitted side, while
				// width is shifted and centred.
				if (bitmapRect.height() < visibaleRect.height()) {
					layoutBitmap(getWidth(), getHeight());
				} else {
					if (bitmapRect.top > visibaleRect.top) {
						float offset = Math.min(bitmapRect.top
								- visibaleRect.top, bitmapRect.bottom
								- visibaleRect.bottom);
						offsetBitmap(0, -offset);
					} else if (bitmapRect.bottom < visibaleRect.bottom) {
						float offset = Math.min(visibaleRect.bottom
								- bitmapRect.bottom, visibaleRect.top
								- bitmapRect.top);
						offsetBitmap(0, offset);
					}
				}

				if (bitmapRect.left > visibaleRect.left
						&& bitmapRect.right > visibaleRect.right) {
					float offset = Math.min(bitmapRect.left - visibaleRect.left,
							bitmapRect.right - visibaleRect.right);
					offsetBitmap(-offset, 0);
				} else if (bitmapRect.right < visibaleRect.right
						&& bitmapRect.left < visibaleRect.left) {
					float offset = Math.min(visibaleRect.right
							- bitmapRect.right, visibaleRect.left
							- bitmapRect.left);
					offsetBitmap(offset, 0);
				}

				// center bitmap
				if (bitmapRect.width() < visibaleRect.width()) {
					float centered = getWidth() / 2 - bitmapRect.centerX();
					offsetBitmap(centered, 0);
				}
			}
			this.invalidate();
		}
	}

	/**
	 * Before the view is measured, the size here is 0 x 0, so layout waits for onSizeChanged,
	 * which only lays out while resizeAnable is set. A null bitmap clears sourceRect but keeps
	 * bitmapRect. Always returns true.
	 */
	public boolean setBitmap(Bitmap _bitmap) {
		this.bitmap = _bitmap;
		if (bitmap != null) {
			int w = this.getWidth();
			int h = this.getHeight();
			sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			layoutBitmap(w, h);
		} else {
			sourceRect = null;
		}
		return true;
	}

	/**
	 * Loads the picture at the URL through the shared image loader and shows it.
	 */
	public void setImageUrl(String url) {
		// On completion the loaded bitmap goes through setBitmap, followed by a redraw.
		ObbelixImageLoader.getInstance(getContext().getApplicationContext()).loadImage(url,
				new ObbelixImageLoader.ObbelixImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setBitmap(loadedImage);
						invalidate();
					}
				});
	}

	/**
	 * Only drops the bitmap; sourceRect and bitmapRect are kept, and onDraw stops painting because
	 * bitmap is null. Without an invalidate, the old image stays until the next redraw.
	 */
	public void clearBitmap() {
		if (bitmap != null) {
			bitmap = null;
		}
	}

	/**
	 * Widens bitmapRect when width-fitting would leave it shorter than height. For example, width
	 * 720, height 1280 and a 1000x500 bitmap give newHeight 360, newWidth 720 / 360 * 1280 = 2560
	 * and left (720 - 2560) / 2 = -920. The rectangle's height is the view's current height, and
	 * no redraw is requested.
	 */
	public void updateSize(int width, int height) {

		if (bitmap != null) {
			int newHeight = (int) ((float) width / bitmap.getWidth() * bitmap
					.getHeight());
			if (height > newHeight) {
				int newWidth = (int) ((float) width / newHeight * height);
				int l = (width - newWidth) / 2;
				bitmapRect = new RectF(l, 0, l + newWidth, this.getHeight());
			}
		}
	}

	public void setOverlayListener(OverlayListener overlayListener) {
		this.overlayListener = overlayListener;
	}

	public void setReSizeAnable(boolean resizeAnable) {
		this.resizeAnable = resizeAnable;
	}
}
