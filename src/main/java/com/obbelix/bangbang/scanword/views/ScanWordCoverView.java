/*
 * Draws a dark mask over the whole view except a centred box, marks the box corners with one
 * corner bitmap rotated three ways, and can draw a lock icon. init converts the dp sizes to pixels
 * and loads the bitmaps. onSizeChanged then derives the box, the four mask strips and the corner
 * positions from the view size. onDraw only paints those values, so it relies on onSizeChanged
 * having run first. showUnlocked and updateLockState swap the bitmaps, set the lock flag and
 * redraw, while getBox reports the box as fractions of the view size.
 */
package com.obbelix.bangbang.scanword.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ToastUtils;
import com.obbelix.comm.StringUtils;

/**
 * 用于绘制扫词界面的画面
 */
public class ScanWordCoverView extends View {

    private Paint paint;

    /**
     * Box size in pixels, filled in by init from 250dp by 45dp; zero until then.
     */
    private int boxWidth = 0;
    private int boxHeight = 0;

    /**
     * These four start as dp values and are overwritten with their pixel equivalents in init.
     */
    private int offsetY = -15;  //定框整体Y轴偏移
    private int inset = 8;      //四个角相对框线的坐标偏移
    private int cornerSize = 8; //四个角的大小
    private int cornerOffset = -3;  //四个角之间相对位置偏移

    /**
     * The four mask strips and the clear box, all rebuilt in onSizeChanged and still null before
     * the first size change.
     */
    private Rect leftRect;
    private Rect rightRect;
    private Rect topRect;
    private Rect bottomRect;
    private Rect boxRect;

    /**
     * Top-left draw positions of the four corner bitmaps, computed in onSizeChanged.
     */
    private int topLeftX;
    private int topLeftY;
    private int topRightX;
    private int topRightY;
    private int bottomLeftX;
    private int bottomLeftY;
    private int bottomRightX;
    private int bottomRightY;

    /**
     * The unrotated bitmap is drawn at the top-left corner. The rotated copies serve top-right
     * (90), bottom-right (180) and bottom-left (270).
     */
    private Bitmap cornerBitmap;
    private Bitmap cornerBitmap90;
    private Bitmap cornerBitmap180;
    private Bitmap cornerBitmap270;

    private Bitmap lockBitmap;

    /**
     * When true, onDraw paints lockBitmap above the mask.
     */
    private boolean locked;

    public ScanWordCoverView(Context context) {
        super(context);
        init(context);
    }

    public ScanWordCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanWordCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 旋转图片 顺时针
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        // Rotates about the bitmap centre. createBitmap returns a new bitmap sized to the rotated
        // bounds, so 90 and 270 swap width and height. Returns null if memory runs out.
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateDegree, (float) bitmap.getWidth() / 2,
                (float) bitmap.getHeight() / 2);
        try {
            Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            return tmpBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = systemService.getDefaultDisplay();
        defaultDisplay.getMetrics(dm);
        // Example: at density 2.0 the box is 500 by 90 pixels. The int cast drops any fraction.
        boxWidth = (int) (250 * dm.density); //扫词框的宽和高
        boxHeight = (int) (45 * dm.density);

        //获取扫词框4个角的bitmap
        cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_scan_rect_lrft_top_default);
        lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_scan_cover_lock);

        //部分数据需要按像素密度转化
        offsetY = ToastUtils.dip2px(getContext(), offsetY);
        inset = ToastUtils.dip2px(getContext(), inset);
        cornerSize = ToastUtils.dip2px(getContext(), cornerSize);
        cornerOffset = ToastUtils.dip2px(getContext(), cornerOffset);

        //获取四个角的bitmap
        cornerBitmap90 = rotateBitmap(cornerBitmap, 90);
        cornerBitmap270 = rotateBitmap(cornerBitmap, 270);
        cornerBitmap180 = rotateBitmap(cornerBitmap, 180);
    }

    public void showUnlocked(String text){
        //获取扫词框4个角的bitmap
        cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_scan_rect_lrft_top_highlight);
        lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_scan_cover_unlock);
        locked = true;
        //获取四个角的bitmap
        cornerBitmap90 = rotateBitmap(cornerBitmap, 90);
        cornerBitmap270 = rotateBitmap(cornerBitmap, 270);
        cornerBitmap180 = rotateBitmap(cornerBitmap, 180);
        invalidate();
    }

    public void updateLockState(String lockText) {
        //获取扫词框4个角的bitmap
        cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_scan_rect_lrft_top_default);
        // Empty text reloads the lock icon and shows it. Non-empty text only hides the icon and
        // keeps whichever lockBitmap was last loaded. The corners always return to the default
        // image.
        if (StringUtils.isEmpty(lockText)) {
            lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_scan_cover_lock);
            locked = true;
        } else{
            locked = false;
        }
        //获取四个角的bitmap
        cornerBitmap90 = rotateBitmap(cornerBitmap, 90);
        cornerBitmap270 = rotateBitmap(cornerBitmap, 270);
        cornerBitmap180 = rotateBitmap(cornerBitmap, 180);
        invalidate();
    }

    public RectF getBox() {
        // Needs onSizeChanged to have set boxRect. Example: with a 1080-wide view and box left
        // 290, left is 290/1080, about 0.27.
        return new RectF((boxRect.left * 1f) / getWidth(),
                (boxRect.top * 1f) / getHeight(),
                (boxRect.right * 1f) / getWidth(),
                (boxRect.bottom * 1f) / getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ARGB colour whose alpha byte is below 0xff, so the camera image stays partly visible
        // through the mask.
        paint.setColor(0xd7282b2d);
        paint.setStyle(Paint.Style.FILL);

        //绘制遮罩
        canvas.drawRect(topRect, paint);
        canvas.drawRect(bottomRect, paint);
        canvas.drawRect(leftRect, paint);
        canvas.drawRect(rightRect, paint);

        //绘制4个拐角内容
        canvas.drawBitmap(cornerBitmap, topLeftX, topLeftY, paint);
        canvas.drawBitmap(cornerBitmap90, topRightX, topRightY, paint);
        canvas.drawBitmap(cornerBitmap270, bottomLeftX, bottomLeftY, paint);
        canvas.drawBitmap(cornerBitmap180, bottomRightX, bottomRightY, paint);

        //绘制锁
        if(locked) {
            // rightRect.right is the view width and rightRect.bottom the view height, so the icon
            // is centred horizontally on the box's vertical centre line h/3 + offsetY.
            int x = rightRect.right/2 - lockBitmap.getWidth()/2;
            int y = rightRect.bottom/3 + offsetY -  lockBitmap.getHeight()/2;
            canvas.drawBitmap(lockBitmap,  x, y, paint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Box centred horizontally, with its vertical centre at one third of the height plus
        // offsetY. Example: w=1080, h=1920, box 500x90, offsetY=-30 gives left 290, top
        // 640-45-30=565, right 790, bottom 655.
        boxRect = new Rect(
                (w - boxWidth) / 2,
                h / 3 - boxHeight / 2 + offsetY,
                (boxWidth + w) / 2,
                h / 3 + boxHeight / 2 + offsetY);

        leftRect = new Rect(0, 0, (w - boxWidth) / 2, h);
        rightRect = new Rect((boxWidth + w) / 2, 0, w, h);
        topRect = new Rect((w - boxWidth) / 2, 0, (boxWidth + w) / 2, h / 3 - boxHeight / 2 + offsetY);
        bottomRect = new Rect((w - boxWidth) / 2, h / 3 + boxHeight / 2 + offsetY, (boxWidth + w) / 2, h);

        //初始化四个拐角的位置
        topLeftX = (w - boxWidth) / 2 - inset;
        topLeftY = h / 3 - boxHeight / 2 + offsetY - inset;

        topRightX = (boxWidth + w) / 2 - inset - cornerOffset;
        topRightY = h / 3 - boxHeight / 2 + offsetY - inset;

        bottomLeftX = (w - boxWidth) / 2 - inset;
        bottomLeftY = h / 3 + boxHeight / 2 + offsetY - inset - cornerOffset;

        bottomRightX = (boxWidth + w) / 2 - inset - cornerOffset;
        bottomRightY = h / 3 + boxHeight / 2 + offsetY - inset - cornerOffset;
    }

}
