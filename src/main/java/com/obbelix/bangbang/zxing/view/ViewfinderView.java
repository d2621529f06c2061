/*
 * Draws the overlay on top of a camera preview. Outside the framing rectangle that the
 * CameraManager gives, it paints a dimmed mask. Inside it, it shows either a captured result
 * bitmap or a thin border, a hint text and a moving scan line. onDraw does nothing until
 * setCameraManager has been called and the manager returns a non-null frame. While no result
 * bitmap is set, each draw advances the scan line and schedules another redraw of the frame area,
 * so the animation keeps itself going; clearResultBitmap returns the view to that state.
 */
package com.obbelix.bangbang.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scan line
 * animation.
 *
 */
public final class ViewfinderView extends View {

    /**
     * Alpha steps that rise from 0 to 255 and fall back again, one step per drawn frame;
     * alphaIndex wraps around after the eighth step.
     */
    private static final int[] alphas = { 0, 64, 128, 192, 255, 192, 128, 64 };
    private CameraManager cameraManager;
    private final Paint paint;
    private int scanLinePos = 0;
    private final int maskColor;
    private final int resultColor;
    private List<ResultPoint> resultPoints;
    private Bitmap resultBitmap;

    private int alphaIndex;
    private GradientDrawable scanGradient;
    private Drawable scanLineDrawable;
    private Rect scanLineRect;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        scanLineRect = new Rect();

        int laserColor = getResources().getColor(R.color.lightgreen);
        int laserStartColor = getResources().getColor(R.color.green);
        int laserEndColor = getResources().getColor(R.color.lightgreen);
        scanLineDrawable = getResources().getDrawable(R.drawable.comm_gift_line);
        scanGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { laserColor, laserColor, laserStartColor, laserEndColor, laserEndColor });

        alphaIndex = 0;
        resultPoints = new ArrayList<ResultPoint>(5);
    }

    /**
     * 清除扫描结果图并重绘
     */
    public void clearResultBitmap() {
        // The field is cleared before the bitmap is recycled, so any later onDraw sees null and
        // skips the bitmap branch instead of drawing a recycled bitmap.
        Bitmap result = resultBitmap;
        resultBitmap = null;
        if (result != null) {
            result.recycle();
        }
        invalidate();
    }

    /**
     * 添加二维码的特征点
     *
     * @param point
     *            特征点
     */
    public void addResultPoint(ResultPoint point) {
        List<ResultPoint> points = resultPoints;
        // 数据同步
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Trimming starts when a 21st point arrives and keeps only the newest 10: with 21
            // points the first 11 are cleared, so the list never holds more than 20.
            if (size > 20) {
                // 控制出现的特征点的个数不能超过20个
                points.subList(0, size - 10).clear();
            }
        }
    }

    /**
     * 释放绘图资源
     */
    public void releaseDrawables() {
        // Detaches both drawables from this view as their callback, so they no longer call back
        // into it for invalidation.
        if (scanGradient != null)
            scanGradient.setCallback(null);
        if (scanLineDrawable != null) {
            scanLineDrawable.setCallback(null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return; // not ready yet, early draw before done configuring
        }
        // 获取扫描框
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        // 获取屏幕大小
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 扫描框上面
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four rectangles cover everything outside the frame without overlapping: full-width
        // bands above and below it, and side strips only between frame.top and frame.bottom. The
        // mask takes resultColor instead of maskColor while a result bitmap is shown.
        canvas.drawRect(0, 0, width, frame.top, paint);
        // 扫描框左边
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        // 扫描框右边
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        // 扫描框下边
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            // 绘制边框
            paint.setColor(getResources().getColor(R.color.theme));
            // Draws four 1-pixel lines along the left, top, bottom and right edges; the bottom
            // line lies just below frame.bottom and the right one just inside frame.right.
            canvas.drawRect(frame.left, frame.top, frame.left + 1, frame.top + frame.height(), paint);
            canvas.drawRect(frame.left, frame.top, frame.left + frame.width(), frame.top + 1, paint);
            canvas.drawRect(frame.left, frame.bottom, frame.left + frame.width(), frame.bottom + 1, paint);
            canvas.drawRect(frame.right - 1, frame.bottom - frame.height(), frame.right, frame.bottom, paint);

            //写提示文字
            Rect rect = new Rect();
            String hint = "将二维码放入扫描框";
            paint.getTextBounds(hint, 0, hint.length(), rect);
            paint.setColor(Color.WHITE);
            paint.setTextSize(40);
            // The hint is centred on the view's measured width and placed 100 pixels below the
            // frame.
            canvas.drawText(hint, getMeasuredWidth() / 2 - rect.width() / 2, frame.bottom + 100, paint);

            paint.setColor(getResources().getColor(R.color.theme));
            // 扫描线位置
            paint.setAlpha(alphas[alphaIndex]);
            alphaIndex = (alphaIndex + 1) % alphas.length;
            // Worked case: with a frame 400 pixels tall, the line is drawn at offsets 5, 10 and so
            // on up to 395. On the draw where the offset reaches 400, it is reset to 0 and no line
            // is drawn.
            scanLinePos += 5;
            if (scanLinePos < (frame.bottom - frame.top)) {
                // The band is 12 pixels tall, centred on scanLinePos, and inset 24 pixels from
                // each side of the frame.
                scanLineRect.set(frame.left + 24, frame.top + scanLinePos - 6, frame.right - 24, frame.top + 6 + scanLinePos);
                scanLineDrawable.setBounds(scanLineRect);
                scanLineDrawable.draw(canvas);
                invalidate();
            } else {
                scanLinePos = 0;
            }

            // Redraws only the frame area after 80 ms. This keeps the animation running even on
            // draws where no line was drawn.
            postInvalidateDelayed(80L, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }
}
