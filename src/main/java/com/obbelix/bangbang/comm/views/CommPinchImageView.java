/*
 * Every touch goes first to a ScaleGestureDetector, and then onTouchEvent tracks one-finger moves
 * itself; both paths change the same Matrix and the scale field. The first pinch step switches the
 * view to the MATRIX scale type, starting from the matrix that the fitted type produced. Shrinking
 * back to scale 1 restores the saved type. The gesture flag is reset on each ACTION_DOWN and
 * decides whether the base view gets the real event or a synthetic cancel.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that two fingers zoom (up to MAX_SCALE) and one finger moves while zoomed. A plain
 * tap still reaches the click listener; a pinch or a drag does not.
 */
public class CommPinchImageView extends ImageView {

    /**
     * Cap on the total zoom relative to the fitted picture; the clamp in onScale keeps scale
     * within 1 to 4.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * Summed |dx|+|dy| in pixels that one finger must travel before a drag starts, so small jitter
     * stays a tap; dx=5 and dy=4 give 9, which is over 8 and starts dragging.
     */
    private static final float DRAG_SLOP = 8f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Scale type in effect before zooming began, restored when the scale returns to 1.
     */
    private ScaleType fitType;
    /**
     * Total zoom relative to the fitted picture; onScale checks for exactly 1f to decide whether
     * to enter MATRIX mode.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;
    private boolean gesture;
    private boolean dragging;

    public CommPinchImageView(Context context) {
        this(context, null);
    }

    public CommPinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        if (scale == 1f) {
                            // Zooming starts from the picture as the scale type fitted it.
                            fitType = getScaleType();
                            matrix.set(getImageMatrix());
                            setScaleType(ScaleType.MATRIX);
                        }
                        // Clamps each step so the running product stays between 1 and MAX_SCALE:
                        // at scale 3 a detector factor of 2 is cut to 4/3, giving 4; at scale 1.5
                        // a factor of 0.5 is raised to 1/1.5, giving 1.
                        float factor = Math.max(1f / scale,
                                Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                        scale *= factor;
                        // Float products rarely land on exactly 1, so anything within 0.001 snaps
                        // back to the fitted layout instead of leaving a near-identity matrix.
                        if (scale <= 1.001f) {
                            scale = 1f;
                            setScaleType(fitType);
                        } else {
                            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            setImageMatrix(matrix);
                        }
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see every event, including those this view then swallows, or it loses
        // the pointer history a pinch needs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gesture = false;
                dragging = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gesture = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen moves on from where it is, not from the start.
                lastX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with two fingers, or while a pinch is running, belong to the scaling;
                // translating them as well would fight the focal-point scaling.
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    break;
                }
                // A negative lastX is the reset set on ACTION_POINTER_UP, so this move only
                // records a new anchor and does not pan.
                if (lastX < 0) {
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                }
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // Panning happens only while zoomed. Once dragging has started the slop no longer
                // applies, so later small moves still pan. The anchor moves only when the image
                // moves, so moves below the slop add up toward the threshold.
                if (scale > 1f && (dragging || Math.abs(dx) + Math.abs(dy) > DRAG_SLOP)) {
                    gesture = true;
                    dragging = true;
                    matrix.postTranslate(dx, dy);
                    setImageMatrix(matrix);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        if (gesture) {
            // The click that the base view was tracking is dropped.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            // Returning true keeps this view receiving the rest of the gesture even though the
            // base view was told to cancel.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
