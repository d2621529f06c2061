/*
 * Shows one bitmap scaled into imageRect inside the view, lets the user drag it, and reports taps
 * and long presses to a CommImageOverlayListener. setBgBmp stores the bitmap and lays it out at
 * view width, and onSizeChanged repeats that layout while resizeAble is set. onTouch first runs
 * tap detection, then a drag state machine kept in touchMode; on release verifyImage pulls the
 * rect back over the view. intercept blocks every touch at dispatch, and editable=false turns
 * onTouch off.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obbelix.bangbang.comm.utils.GraphicUtils;

public class CommFeedImageOverlay extends View implements View.OnTouchListener {
    private Bitmap bitmap;
    /**
     * True from ACTION_DOWN until up or cancel, and readable through isChanging().
     */
    private boolean changing = false;
    /**
     * Set on ACTION_DOWN and removed by up, by cancel or by a move of 50 px or more; firing does
     * not clear it.
     */
    private CheckForTap longTapTask;
    /**
     * Set when the long press fires, which suppresses touchEnd on the following up; it is reset on
     * every up and by each new CheckForTap.
     */
    private boolean longTouchFired = false;
    PointF downPoint = new PointF();
    private boolean editable = true;
    /**
     * Where the bitmap is drawn, in view coordinates; it stays null until a layout with a bitmap,
     * and onTouch ignores touches while it is null.
     */
    private RectF imageRect;
    private boolean intercept = false;
    private PointF lastTouch = new PointF();
    private CommImageOverlayListener listener;
    private Paint paint = new Paint();
    private boolean resizeAble = true;
    private Rect sourceRect;
    /**
     * 0 is idle, 1 is a one-finger drag that started inside the image, and 2 means two pointers
     * are down.
     */
    private int touchMode = 0;

    /**
     * Long-press check posted on ACTION_DOWN; creating it clears longTouchFired, and running it
     * marks the press as long before notifying the listener.
     */
    class CheckForTap implements Runnable {
        public CheckForTap() {
            longTouchFired = false;
        }

        @Override
        public void run() {
            longTouchFired = true;
            if (listener != null) {
                listener.onLongTouch();
            }
        }
    }

    public CommFeedImageOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setColor(Color.RED);
        setOnTouchListener(this);
    }

    /**
     * Every drag step and snap-back move goes through here, followed by a redraw.
     */
    private synchronized void offsetImage(float dx, float dy) {
        this.imageRect.offset(dx, dy);
        invalidate();
    }

    /**
     * Height follows the bitmap aspect at width viewWidth, plus 1 to cover truncation. E.g. a 1000x500
     * bitmap at width 720 gives height 361, and the rect spans x 0..720 from the top. Nothing
     * happens without a bitmap or at size 0x0.
     */
    protected void layoutImage(int viewWidth, int viewHeight) {
        if (!(viewWidth == 0 && viewHeight == 0) && this.bitmap != null) {
            int height = (int) (((float) viewWidth) / (((float) this.bitmap.getWidth()) / ((float) this.bitmap.getHeight()))) + 1;
            int left = (viewWidth - viewWidth) / 2;
            int right = (viewWidth + viewWidth) / 2;
            this.imageRect = new RectF(left, 0.0f, right, height);
            invalidate();
        }
    }

    /**
     * Only clears the bitmap reference without recycling it; onDraw then draws nothing while both
     * rects are kept.
     */
    public void destroy() {
        if (this.bitmap != null) {
            this.bitmap = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // With intercept set, neither onTouch nor the long-press logic sees the event.
        if (this.intercept) {
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Returns the drawn size truncated to pixels, not the bitmap's own size, or {0, 0} before any
     * layout.
     */
    public int[] getBitmapSize() {
        int[] size = new int[2];
        if (this.imageRect != null) {
            size[0] = (int) (this.imageRect.right - this.imageRect.left);
            size[1] = (int) (this.imageRect.bottom - this.imageRect.top);
        }
        return size;
    }

    public boolean getResizeAnable() {
        return this.resizeAble;
    }

    public boolean isChanging() {
        return this.changing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null && this.imageRect != null) {
            // sourceRect covers the whole bitmap, so all of it is scaled into imageRect.
            canvas.drawBitmap(this.bitmap, this.sourceRect, this.imageRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With resizeAble false, a size change keeps the previous rect.
        if (this.resizeAble) {
            layoutImage(w, h);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false passes the event on to the view's own onTouchEvent.
        if (this.imageRect == null || !this.editable) {
            return false;
        }
        // This switch handles tap and long press, and the code below handles dragging.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downPoint.set(motionEvent.getX(), motionEvent.getY());
                this.changing = true;
                if (this.longTapTask == null) {
                    this.longTapTask = new CheckForTap();
                    // A second down while a check is still pending does not restart the 500 ms
                    // delay.
                    postDelayed(this.longTapTask, 500);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.longTapTask != null) {
                    removeCallbacks(this.longTapTask);
                    this.longTapTask = null;
                }
                // A release within 50 px of the down point, measured with GraphicUtils.dst, and
                // with no long press counts as a tap.
                if (!this.longTouchFired && this.listener != null && GraphicUtils.dst(this.downPoint.x, this.downPoint.y, motionEvent.getX(), motionEvent.getY()) <= 50.0f) {
                    this.listener.touchEnd();
                }
                this.longTouchFired = false;
                this.changing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (GraphicUtils.dst(this.downPoint.x, this.downPoint.y, motionEvent.getX(), motionEvent.getY()) >= 50.0f && this.longTapTask != null) {
                    removeCallbacks(this.longTapTask);
                    this.longTapTask = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.changing = false;
                if (this.longTapTask != null) {
                    removeCallbacks(this.longTapTask);
                    this.longTapTask = null;
                }
                break;
        }
        // With more than two pointers, handling stops without consuming the event.
        int pointerCount = motionEvent.getPointerCount();
        if (pointerCount > 2) {
            return false;
        }
        if (pointerCount == 2) {
            this.touchMode = 2;
        } else {
            // -3 is ~2, so this clears bit 2: mode 2 drops to 0 when a finger lifts, while mode 1
            // is kept.
            this.touchMode &= -3;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int dx;
        int dy = 0;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // A drag starts only when a single finger goes down inside the image; otherwise
            // touchMode keeps the value set above.
            if (pointerCount == 1 && this.imageRect.contains((int) x, (int) y)) {
                this.lastTouch.set(x, y);
                this.touchMode = 1;
            }
        } else if (this.touchMode == 1) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    verifyImage(this.touchMode);
                    this.touchMode = 0;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // dx and dy are truncated to whole pixels, but lastTouch still moves to the
                    // raw point, so fractions are dropped rather than accumulated.
                    dx = (int) (x - this.lastTouch.x);
                    dy = (int) (y - this.lastTouch.y);
                    // stop the drag at the edges the image already reached
                    if (x - this.lastTouch.x >= 0.0f && this.imageRect.left >= 0.0f) {
                        dx = 0;
                    }
                    if (x - this.lastTouch.x <= -0.0f && this.imageRect.right <= getWidth()) {
                        dx = 0;
                    }
                    if (y - this.lastTouch.y >= 0.0f && this.imageRect.top >= 0.0f) {
                        dy = 0;
                    }
                    if (y - this.lastTouch.y <= -0.0f && this.imageRect.bottom <= getHeight()) {
                        dy = 0;
                    }
                    // The edge checks look at the rect before the move, so a step can carry an
                    // edge past the view border, for example left 0 moving to -30; verifyImage
                    // corrects this on up.
                    offsetImage(dx, dy);
                    this.lastTouch.set(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.touchMode = 0;
                    invalidate();
                    break;
                default:
                    break;
            }
        } else if (this.touchMode == 2) {
            // Two-finger mode only tracks the touch point. Pointer up snaps the image back.
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    this.lastTouch.set(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    verifyImage(this.touchMode);
                    this.touchMode = 0;
                    break;
            }
        }
        if (this.editable) {
            return true;
        }
        return false;
    }

    /**
     * Always returns true. A null bitmap clears sourceRect and keeps the old imageRect, which
     * onDraw skips without a bitmap; a layout attempted at size 0x0 waits for onSizeChanged.
     */
    public boolean setBgBmp(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            this.sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            layoutImage(getWidth(), getHeight());
        } else {
            this.sourceRect = null;
        }
        return true;
    }

    /**
     * Replaces imageRect only when height exceeds the bitmap's height at this width, widening it
     * to keep the aspect and centring it horizontally; otherwise the rect is left as it was, and
     * no redraw is requested either way.
     */
    public void setBitmapSize(int width, int height) {
        if (this.bitmap != null) {
            // E.g. a 1000x500 bitmap at width=720 gives a scaled height of 360. With height=480,
            // scaledWidth = 720/360·480 = 960 and left = (720-960)/2 = -120. The rect height is the
            // view height, not the height argument.
            int scaledHeight = (int) ((((float) width) / ((float) this.bitmap.getWidth())) * ((float) this.bitmap.getHeight()));
            if (height > scaledHeight) {
                int scaledWidth = (int) ((((float) width) / ((float) scaledHeight)) * ((float) height));
                this.imageRect = new RectF((width - scaledWidth) / 2, 0.0f, ((width - scaledWidth) / 2) + scaledWidth, getHeight());
            }
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setOverlayListener(CommImageOverlayListener commImageOverlayListener) {
        this.listener = commImageOverlayListener;
    }

    public void setReSizeAnable(boolean resizeAble) {
        this.resizeAble = resizeAble;
    }

    /**
     * Pulls imageRect back over the view. When the bitmap is relatively wider than the view (wider
     * true), the width must cover the view and vertical gaps are closed or centred; otherwise the
     * axes swap roles.
     */
    public void verifyImage(int mode) {
        if (this.bitmap != null) {
            int width = getWidth();
            int height = getHeight();
            // A zero-size view skips every correction, including the redraw.
            if (width * height != 0) {
                boolean wider;
                Rect rect = new Rect(0, 0, width, height);
                // Compares aspect ratios; a 1000x500 bitmap (2.0) in a 720x1280 view (0.5625)
                // counts as wider.
                if (((float) this.bitmap.getWidth()) / ((float) this.bitmap.getHeight()) > ((float) width) / ((float) height)) {
                    wider = true;
                } else {
                    wider = false;
                }
                if (wider) {
                    if (this.imageRect.width() < rect.width()) {
                        // If the image is narrower than the view on the axis it must cover, it is
                        // reset to layoutImage's placement instead of being shifted.
                        layoutImage(getWidth(), getHeight());
                    } else if (this.imageRect.left > rect.left) {
                        // Moves by the smaller of the left gap and the right overhang, so the
                        // other edge is not pulled inside; left 40 and right 800 in a 720-wide
                        // view move by min(40, 80) = 40.
                        offsetImage(-Math.min(this.imageRect.left - rect.left, this.imageRect.right - rect.right), 0.0f);
                    } else if (this.imageRect.right < rect.right) {
                        offsetImage(Math.min(rect.right - this.imageRect.right, rect.left - this.imageRect.left), 0.0f);
                    }
                    // Shifts only when both edges lie on the same side, meaning the image is
                    // displaced rather than simply taller than the view.
                    if (this.imageRect.top > rect.top && this.imageRect.bottom > rect.bottom) {
                        offsetImage(0.0f, -Math.min(this.imageRect.top - rect.top, this.imageRect.bottom - rect.bottom));
                    } else if (this.imageRect.bottom < rect.bottom && this.imageRect.top < rect.top) {
                        offsetImage(0.0f, Math.min(rect.bottom - this.imageRect.bottom, rect.top - this.imageRect.top));
                    }
                    // An image still shorter than the view is centred; a rect 361 high in a
                    // 1280-high view ends with centerY at 640.
                    if (this.imageRect.height() < rect.height()) {
                        offsetImage(0.0f, getHeight() / 2 - this.imageRect.centerY());
                    }
                } else {
                    if (this.imageRect.height() < rect.height()) {
                        layoutImage(getWidth(), getHeight());
                    } else if (this.imageRect.top > rect.top) {
                        offsetImage(0.0f, -Math.min(this.imageRect.top - rect.top, this.imageRect.bottom - rect.bottom));
                    } else if (this.imageRect.bottom < rect.bottom) {
                        offsetImage(0.0f, Math.min(rect.bottom - this.imageRect.bottom, rect.top - this.imageRect.top));
                    }
                    if (this.imageRect.left > rect.left && this.imageRect.right > rect.right) {
                        offsetImage(-Math.min(this.imageRect.left - rect.left, this.imageRect.right - rect.right), 0.0f);
                    } else if (this.imageRect.right < rect.right && this.imageRect.left < rect.left) {
                        offsetImage(Math.min(rect.right - this.imageRect.right, rect.left - this.imageRect.left), 0.0f);
                    }
                    if (this.imageRect.width() < rect.width()) {
                        offsetImage(getWidth() / 2 - this.imageRect.centerX(), 0.0f);
                    }
                }
                invalidate();
            }
        }
    }
}
