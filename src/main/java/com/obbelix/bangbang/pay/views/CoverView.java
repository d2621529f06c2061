/*
 * Draws a dimmed mask over the whole view with a clear horizontal box, a thin outline, 30 px
 * corner marks, and a scan-line bitmap that moves down through the box 3 px per redraw. init sizes
 * the box from density-independent constants. onSizeChanged positions it and builds the four mask
 * rectangles around it, which onDraw and getBox both rely on. getBox reports the box as fractions
 * of the view size, which PayTransCamFragment uses to crop camera frames while its timer keeps
 * this view redrawing.
 */
package com.obbelix.bangbang.pay.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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

import com.obbelix.bangbang.pay.PayResources;

public class CoverView extends View {
    /* 制作自定义控件需要继承View */
    private Rect leftRect, rightRect, topRect, bottomRect, boxRect;
    private int boxWidth = 0;
    private int boxHeight = 0;
    /**
     * Vertical offset of the scan line inside the box, in px; onDraw advances it and wraps it near
     * the bottom.
     */
    private int lineOffset = 0;
    private int lineColor = Color.WHITE;
    private Bitmap lineBitmap;
    /**
     * Only outWidth and outHeight are used, as a holder for the scan-line bitmap's size.
     */
    private BitmapFactory.Options options;
    private Drawable lineDrawable;
    private android.graphics.Rect src;
    private android.graphics.Rect dst;
    private Paint paint = new Paint();

    /**
     * Returns the drawable's own bitmap for a BitmapDrawable. A NinePatchDrawable is rendered at
     * its intrinsic size into a new bitmap, ARGB_8888 unless opaque, in which case RGB_565. Any
     * other drawable type gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap
                    .createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public CoverView(Context context) {
        super(context);
        init(context);

    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 在这个构造方法里进行初始化操作，比如加载布局文件，或者编写控件的样式等等

        init(context);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // 初始化
    private void init(Context context) {
        paint.setAntiAlias(true);

        //获取适配的宽、高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The box is 295 x 45 dp; at density 3 that is 885 x 135 px.
        boxWidth = (int) (295 * dm.density);
        boxHeight = (int) (45 * dm.density);


        options = new BitmapFactory.Options();
        lineDrawable = getResources().getDrawable(PayResources.PayDrawable.comm_gift_line);
        lineBitmap = drawableToBitmap(lineDrawable);
        options.outWidth = lineBitmap.getWidth();
        options.outHeight = lineBitmap.getHeight();
        src = new android.graphics.Rect();
        dst = new android.graphics.Rect();
        lineColor = getResources().getColor(PayResources.PayColor.button_bg_normal_1);
    }

    /**
     * Each edge is divided by the view's width or height; e.g. left 97 on a 1080 px wide view
     * gives about 0.09. boxRect is null until onSizeChanged has run.
     */
    public RectF getBox() {
        return new RectF(boxRect.left * 1.0f / getWidth(), boxRect.top * 1.0f
                / getHeight(), boxRect.right * 1.0f / getWidth(), boxRect.bottom
                * 1.0f / getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 0xCC alpha dims the area outside the box to 80% black while the box itself stays
        // clear.
        paint.setColor(0xCC000000);
        paint.setStyle(Style.FILL);
        canvas.drawRect(topRect, paint);
        canvas.drawRect(bottomRect, paint);
        canvas.drawRect(leftRect, paint);
        canvas.drawRect(rightRect, paint);
        paint.setColor(lineColor);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1.0f);
        canvas.drawRect(boxRect, paint);
        paint.setColor(Color.RED);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(2.0f);
        // Wraps the line back to the top once it passes 10 px above the box bottom. For a 134 px
        // tall box the offsets go 0, 3, …, 123, then 126 resets to 0.
        if (lineOffset > bottomRect.top - topRect.bottom - 10) {
            lineOffset = 0;
        }
        src.set(0, 0, options.outWidth, options.outHeight);
        // The bitmap is stretched across the box's full width at its natural height.
        dst.set(leftRect.right, topRect.bottom + lineOffset, rightRect.left,
                topRect.bottom + lineOffset + options.outHeight);
        canvas.drawBitmap(lineBitmap, src, dst, paint);
        lineOffset += 3;
        paint.setColor(lineColor);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(6.0f);

        // Each corner gets a 30 px horizontal and a 30 px vertical stroke; the 2 px overshoot
        // makes the 6 px lines overlap at the corner.
        canvas.drawLine(leftRect.right - 2, topRect.bottom,
                leftRect.right + 30, topRect.bottom, paint);
        canvas.drawLine(rightRect.left - 30, topRect.bottom,
                rightRect.left + 2, topRect.bottom, paint);
        canvas.drawLine(leftRect.right, topRect.bottom - 2,
                leftRect.right, topRect.bottom + 30, paint);
        canvas.drawLine(rightRect.left, topRect.bottom - 2,
                rightRect.left, topRect.bottom + 30, paint);

        canvas.drawLine(leftRect.right - 2, bottomRect.top,
                leftRect.right + 30, bottomRect.top, paint);
        canvas.drawLine(rightRect.left - 30, bottomRect.top,
                rightRect.left + 2, bottomRect.top, paint);
        canvas.drawLine(leftRect.right, bottomRect.top + 2,
                leftRect.right, bottomRect.top - 30, paint);
        canvas.drawLine(rightRect.left, bottomRect.top + 2,
                rightRect.left, bottomRect.top - 30, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The box is centred horizontally, with its vertical centre 80 px below one third of the
        // height. E.g. w=1080, h=1920 and a 885x135 box give (97, 653, 982, 787).
        boxRect = new Rect((w - boxWidth) / 2, (h / 3 - boxHeight / 2)+80, (boxWidth + w) / 2,
                (h / 3 + boxHeight / 2)+80);

        // The left and right strips span the full height, and the top and bottom strips fill the
        // column between them above and below the box, so the five rectangles tile the view.
        leftRect = new Rect(0, 0, (w - boxWidth) / 2, h);
        rightRect = new Rect((boxWidth + w) / 2, 0, w, h);
        topRect = new Rect((w - boxWidth) / 2, 0, (boxWidth + w) / 2, (h / 3
                - boxHeight / 2)+80);
        bottomRect = new Rect((w - boxWidth) / 2, (h / 3 + boxHeight / 2)+80, (boxWidth + w) / 2, h);
    }
}
