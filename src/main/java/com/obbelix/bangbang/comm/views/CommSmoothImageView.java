/*
 * transformIn and transformOut each run a 300 ms ValueAnimator that writes the shared progress
 * field and invalidates. onDraw reads progress to interpolate the backdrop's alpha and the image's
 * clip box and scale, from the thumbnail's on-screen box to the box fitted to the view.
 * setOriginalInfo is needed before a transform, because the start box comes from its values. When
 * state is 0, the view draws an opaque black backdrop and the normal ImageView content. The
 * listener is given the mode when the animation reaches its end.
 */
package com.obbelix.bangbang.comm.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A full-screen image that grows out of the thumbnail it was opened from (transformIn) and
 * shrinks back into it (transformOut), over a black backdrop that fades with it.
 */
public class CommSmoothImageView extends ImageView {
    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;
    private static final long DURATION = 300;

    public interface TransformListener {
        /** mode is STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT. */
        void onTransformComplete(int mode);
    }

    private int originalWidth;
    private int originalHeight;
    private int originalX;
    private int originalY;
    /**
     * 0 when idle, otherwise the running mode; a finished transformIn resets it to 0, while a
     * finished transformOut leaves it set, so the image stays drawn at the thumbnail box.
     */
    private int state = 0;
    /**
     * 0 is the thumbnail box and 1 the fitted full-view box; transformIn runs from 0 to 1 and
     * transformOut from 1 to 0.
     */
    private float progress = 1f;
    private TransformListener transformListener;
    private final RectF startRect = new RectF();
    private final RectF endRect = new RectF();
    private final RectF rect = new RectF();
    private final int[] location = new int[2];

    public CommSmoothImageView(Context context) {
        super(context);
    }

    public CommSmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size and screen position of the thumbnail. */
    public void setOriginalInfo(int width, int height, int x, int y) {
        originalWidth = width;
        originalHeight = height;
        originalX = x;
        originalY = y;
    }

    public void setOnTransformListener(TransformListener listener) {
        this.transformListener = listener;
    }

    public void transformIn() {
        transform(STATE_TRANSFORM_IN);
    }

    public void transformOut() {
        transform(STATE_TRANSFORM_OUT);
    }

    private void transform(final int mode) {
        state = mode;
        ValueAnimator animator = ValueAnimator.ofFloat(mode == STATE_TRANSFORM_IN ? 0f : 1f,
                mode == STATE_TRANSFORM_IN ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
                // The end is detected inside the update callback by the animated fraction reaching
                // 1, so no separate end listener is registered.
                if (animation.getAnimatedFraction() >= 1f) {
                    if (mode == STATE_TRANSFORM_IN) {
                        state = 0;
                    }
                    if (transformListener != null) {
                        transformListener.onTransformComplete(mode);
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Without a drawable of positive intrinsic size there is nothing to scale from, so the
        // idle drawing path is used instead.
        if (state == 0 || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            canvas.drawColor(Color.BLACK);
            super.onDraw(canvas);
            return;
        }
        // Alpha follows progress: at 0.5 the backdrop is 127 of 255.
        canvas.drawColor(Color.argb((int) (255 * progress), 0, 0, 0));
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The thumbnail showed the image centre-cropped; the full view shows it fitted.
        getLocationOnScreen(location);
        // The thumbnail's screen coordinates become this view's coordinates by subtracting the
        // view's own screen position.
        startRect.set(originalX - location[0], originalY - location[1],
                originalX - location[0] + originalWidth, originalY - location[1] + originalHeight);
        // max fills the thumbnail box and min fits inside the view: a 200x100 image and a 50x50
        // thumbnail give startScale max(0.25, 0.5)=0.5, and a 400x800 view gives endScale min(2,
        // 8)=2.
        float startScale = Math.max(originalWidth / dw, originalHeight / dh);
        float endScale = Math.min(getWidth() / dw, getHeight() / dh);
        endRect.set((getWidth() - dw * endScale) / 2, (getHeight() - dh * endScale) / 2,
                (getWidth() + dw * endScale) / 2, (getHeight() + dh * endScale) / 2);
        // Each edge is interpolated linearly, so at progress 0.5 every edge sits halfway between
        // the two boxes.
        rect.set(startRect.left + (endRect.left - startRect.left) * progress,
                startRect.top + (endRect.top - startRect.top) * progress,
                startRect.right + (endRect.right - startRect.right) * progress,
                startRect.bottom + (endRect.bottom - startRect.bottom) * progress);
        float scale = startScale + (endScale - startScale) * progress;
        canvas.save();
        canvas.clipRect(rect);
        // Centres the scaled image in the current box; the clip above hides the overflow that is
        // cropped while the box is near the thumbnail.
        canvas.translate(rect.centerX() - dw * scale / 2, rect.centerY() - dh * scale / 2);
        canvas.scale(scale, scale);
        // The bounds are the intrinsic size because the canvas does the scaling, not the drawable.
        drawable.setBounds(0, 0, (int) dw, (int) dh);
        drawable.draw(canvas);
        canvas.restore();
    }
}
