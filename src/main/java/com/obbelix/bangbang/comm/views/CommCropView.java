/*
 * layoutImage scales the picture to fit the view minus bottomHeight and centres it there as
 * imageRect. It then places the box, cropRect, from initCropRect, from the album or avatar rules,
 * or over the whole picture. Both rects are in view pixels, and layout, move, corner drag and the
 * orientation turn all keep the box inside imageRect. layoutImage places the box anew on each new
 * picture, bottom height or view size, so its settings should be set before setImageBitmap, and a
 * box the user adjusted is lost on such a change.
 */
package com.obbelix.bangbang.comm.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted above the bottom bar, with a crop box over it that the user moves, and
 * in VERTEX mode resizes by its corners. getResultBitmap cuts the boxed part out of the picture.
 * When the device turns between portrait and landscape the box turns with it (animated).
 */
public class CommCropView extends View {
    public enum CropMode {
        /** The corners of the box can be dragged as well as the box itself. */
        VERTEX
    }

    /**
     * Touch modes, chosen on the down event and cleared when the gesture ends.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int CORNER = 2;

    private Bitmap bitmap;
    /**
     * Where the picture is drawn, in view pixels; empty until the view has both a size and a
     * picture.
     */
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private RectF initCropRect;
    private CropMode cropMode;
    private boolean cropAvatar = false;
    private boolean fromAlbum = false;
    private boolean showCrop = true;
    private int bottomHeight = 0;
    private int orientation = 1;
    private ValueAnimator animator;

    private int touchMode = NONE;
    private int corner;
    private float lastX, lastY;
    /**
     * How near a touch must be to a corner to grab it; the drawn handle is a third of this.
     */
    private final float cornerSize;
    /**
     * Smallest side a corner drag leaves, unless the picture edge cuts it shorter.
     */
    private final float minSize;
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint();
    private final Path dimPath = new Path();

    public CommCropView(Context context) {
        this(context, null);
    }

    public CommCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cornerSize = 24 * density;
        minSize = 40 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(Color.WHITE);
        // Even-odd filling leaves the box undimmed, since the two added rects overlap there.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
    }

    /** Keeps the box square, as for a head picture. */
    public void setIsCropAvatar(boolean cropAvatar) {
        this.cropAvatar = cropAvatar;
    }

    /** A picture from the album starts with a smaller box; a photo starts boxed whole. */
    public void setIsFromAlbum(boolean fromAlbum) {
        this.fromAlbum = fromAlbum;
    }

    public void setShowCrop(boolean showCrop) {
        this.showCrop = showCrop;
        invalidate();
    }

    /** The first box, as fractions (0..1) of the picture. */
    public void setInitCropRect(RectF initCropRect) {
        this.initCropRect = initCropRect;
    }

    /** Room kept free under the picture for the bar below it. */
    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
        layoutImage();
    }

    /**
     * The device orientation when the photo was taken (1 portrait, 2 and 3 landscape) sets which
     * way the box first lies; the camera's own rotation is already in the picture.
     */
    public void setCameraInfoRotation(int cameraInfoOrientation, int pictureOrientation) {
        // Kept for layoutImage and setOrientation.
        orientation = pictureOrientation;
    }

    /** The device turned: a box made for one way is turned to suit the other. */
    public void setOrientation(int newOrientation) {
        boolean wasPortrait = orientation == 1;
        orientation = newOrientation;
        // Only a switch between portrait (1) and either landscape value turns the box; a square
        // avatar box, a hidden box or a missing picture stays as it is.
        if (bitmap == null || !showCrop || cropAvatar || wasPortrait == (newOrientation == 1)) {
            return;
        }
        final RectF from = new RectF(cropRect);
        float cx = from.centerX();
        float cy = from.centerY();
        // Width and height swap, each capped by the picture: an 800 x 300 box in a 1000 x 1200
        // picture becomes 300 x 800 about the same centre.
        float w = Math.min(from.height(), imageRect.width());
        float h = Math.min(from.width(), imageRect.height());
        final RectF to = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        // Shifts the turned box back inside the picture, e.g. 20 px to the right if it sticks out
        // 20 px on the left; the caps above make sure it fits.
        to.offset(Math.max(0, imageRect.left - to.left) - Math.max(0, to.right - imageRect.right),
                Math.max(0, imageRect.top - to.top) - Math.max(0, to.bottom - imageRect.bottom));
        if (animator != null) {
            // A running turn is stopped so that only one animator writes cropRect; the new one
            // starts from where the box is now.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                cropRect.set(from.left + (to.left - from.left) * f,
                        from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f,
                        from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        animator.start();
    }

    public boolean isInAnimation() {
        return animator != null && animator.isRunning();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    /** Fits the picture in the view above the bottom room and places the first box. */
    private void layoutImage() {
        int width = getWidth();
        int height = getHeight() - bottomHeight;
        if (bitmap == null || width <= 0 || height <= 0) {
            invalidate();
            return;
        }
        // Fits by the tighter ratio: a 3000 x 4000 picture in 1080 x 1600 of room scales by
        // min(0.36, 0.4) = 0.36 to 1080 x 1440, centred 80 px down.
        float scale = Math.min(1f * width / bitmap.getWidth(), 1f * height / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        if (initCropRect != null) {
            // Fractions of the displayed picture size give view pixels, e.g. a left of 0.1 on a
            // picture shown 1080 wide is 108 px in.
            cropRect.set(imageRect.left + initCropRect.left * w, imageRect.top + initCropRect.top * h,
                    imageRect.left + initCropRect.right * w, imageRect.top + initCropRect.bottom * h);
        } else if (fromAlbum || cropAvatar) {
            // Avatar: a square of 80% of the shorter side. Album: 80% wide, and 30% high in
            // portrait or 80% high otherwise.
            float side = Math.min(w, h) * 0.8f;
            float bw = cropAvatar ? side : w * 0.8f;
            float bh = cropAvatar ? side : (orientation == 1 ? h * 0.3f : h * 0.8f);
            cropRect.set(imageRect.centerX() - bw / 2, imageRect.centerY() - bh / 2,
                    imageRect.centerX() + bw / 2, imageRect.centerY() + bh / 2);
        } else {
            cropRect.set(imageRect);
        }
        // Trims a first box that reaches past the picture; RectF.intersect leaves it unchanged if
        // the two don't meet at all.
        cropRect.intersect(imageRect);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** The box in view pixels, or the whole picture while no box is shown; null without one. */
    public RectF getCropRect() {
        if (bitmap == null) {
            return null;
        }
        return new RectF(showCrop ? cropRect : imageRect);
    }

    /** The boxed part of the picture at its own resolution, or null. */
    public Bitmap getResultBitmap() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        RectF box = showCrop ? cropRect : imageRect;
        // One scale serves both axes because the fit keeps the aspect ratio: a 3000 px wide
        // picture shown 1080 wide gives about 2.78, so a box edge 100 px in maps to about 278 px.
        float scale = bitmap.getWidth() / imageRect.width();
        Rect src = new Rect(Math.round((box.left - imageRect.left) * scale),
                Math.round((box.top - imageRect.top) * scale),
                Math.round((box.right - imageRect.left) * scale),
                Math.round((box.bottom - imageRect.top) * scale));
        // Trims rounding overshoot at the picture edges; a box outside the picture gives null.
        if (!src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        if (!showCrop) {
            return;
        }
        dimPath.reset();
        dimPath.addRect(imageRect, Path.Direction.CW);
        dimPath.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        canvas.drawRect(cropRect, borderPaint);
        if (cropMode == CropMode.VERTEX) {
            float s = cornerSize / 3;
            float[] xs = {cropRect.left, cropRect.right};
            float[] ys = {cropRect.top, cropRect.bottom};
            for (float x : xs) {
                for (float y : ys) {
                    canvas.drawRect(x - s / 2, y - s / 2, x + s / 2, y + s / 2, cornerPaint);
                }
            }
        }
    }

    /** 0 top left, 1 top right, 2 bottom left, 3 bottom right, or -1. */
    private int cornerAt(float x, float y) {
        float[] xs = {cropRect.left, cropRect.right, cropRect.left, cropRect.right};
        float[] ys = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
        // Checked in order 0 to 3, so on a box small enough for the grab zones to overlap, the
        // earlier corner wins.
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) < cornerSize && Math.abs(y - ys[i]) < cornerSize) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to the views beneath or to the parent.
        if (bitmap == null || !showCrop || isInAnimation()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = cropMode == CropMode.VERTEX ? cornerAt(x, y) : -1;
                if (corner >= 0) {
                    touchMode = CORNER;
                } else if (cropRect.contains(x, y)) {
                    touchMode = MOVE;
                } else {
                    touchMode = NONE;
                    // An unclaimed down event means the rest of this gesture isn't delivered here.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE) {
                    // The step since the last event, as lastX and lastY are updated on every
                    // event, the down event included.
                    moveBy(x - lastX, y - lastY);
                } else if (touchMode == CORNER) {
                    dragCorner(x, y);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action, a second finger included, end the drag.
                touchMode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void moveBy(float dx, float dy) {
        // Clamps the step so the box stops at the picture edge: with the box 50 px from the right
        // edge, a step of 80 moves it 50.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    private void dragCorner(float x, float y) {
        boolean left = corner == 0 || corner == 2;
        boolean top = corner == 0 || corner == 1;
        // The corner opposite the dragged one stays put.
        float fixedX = left ? cropRect.right : cropRect.left;
        float fixedY = top ? cropRect.bottom : cropRect.top;
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        float w = Math.max(minSize, Math.abs(fixedX - x));
        float h = Math.max(minSize, Math.abs(fixedY - y));
        if (cropAvatar) {
            // A square whose side is the larger drag size, capped by the room between the fixed
            // corner and the picture edges it moves toward. E.g. with the fixed corner 800 px
            // right of the left edge and 920 px below the top, a 300 x 500 drag toward the top
            // left gives 500.
            w = h = Math.min(Math.max(w, h), Math.min(left ? fixedX - imageRect.left
                    : imageRect.right - fixedX, top ? fixedY - imageRect.top
                    : imageRect.bottom - fixedY));
        }
        cropRect.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY,
                left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
        // Clips a box that minSize pushed past the picture.
        cropRect.intersect(imageRect);
    }
}
