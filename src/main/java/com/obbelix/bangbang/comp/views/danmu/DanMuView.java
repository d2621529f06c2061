/*
 * Draws scrolling comment items with round avatar images, and animates a fading star that rises
 * from any item the user taps. A DanMuScheduler built in initPaints feeds the view: while it runs,
 * each onDraw asks it to fill danMus with the visible items. Each item is then drawn with the
 * shared bitmap cache, the image callback and the default head bitmap, and the star queue is
 * advanced after that. Avatars are cut to circles by drawing into a saved layer and masking it
 * with a DST_IN oval. Callers load items with setDanMuList or addDanMu, call start, and later stop
 * or stopAndReset.
 */
package com.obbelix.bangbang.comp.views.danmu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.imageloader.ImageLoadListener;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class DanMuView extends View {

    /**
     * postInvalidateOnAnimation exists only from API 16, so invalidateView checks this flag and
     * falls back to postInvalidate on older systems.
     */
    private static final boolean supportsAnimationInvalidate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    /*点击弹幕后飘动的星星状态*/
    class MovingStarState {
        /**
         * x is the tap position, used as the star's right edge. remaining is the star's current
         * bottom y and drops by moveStep each frame. total is the start height, used to scale
         * alpha.
         */
        int x;
        int alpha;
        int remaining;
        int total;
    }

    private DanMuScheduler scheduler;
    /**
     * Passed to every item's draw together with imageCallback. reset(true) recycles and removes
     * every bitmap in it.
     */
    Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    Queue<String> pendingKeys = new LinkedList<>();

    private Queue<MovingStarState> starQueue = new LinkedBlockingQueue<>();
    /**
     * Refilled each frame by scheduler.fillVisible and cleared when the scheduler is not running.
     * handleTap hit-tests against whatever the last frame drew.
     */
    private List<DanMuItem> danMus = new ArrayList<>();

    //bitmap
    private Bitmap dotBitmap;
    /**
     * Reused by onDraw on every frame instead of being allocated each time.
     */
    private RectF viewBounds = new RectF();
    
    /**
     * paint
     **/
    private Paint firstPaint;
    private Paint secondPaint;
    private Paint clearPaint; // 透明清除空白区域
    private Paint yellowPaint;
    private Paint greenPaint;
    private Paint redPaint;
    private Paint grayPaint;
    private Paint erasePaint;
    private Paint selfPaint;
    private Paint selfCirclePaint;          /*自己发送弹幕的边框*/
    
    /**
     * These static sizes are rewritten by initPaints in every constructor, so the most recently
     * built view sets them for all instances. For example, baseSize 30px gives bitmapRadius 37
     * (truncated) and 74px avatars.
     */
    public static float baseSize; //基础单位
    public static float baseStrokeWidth;  //线宽基准
    public static int bitmapRadius; //头像图片半径

    private Drawable defaultHeadDrawable;
    private Bitmap defaultHeadBitmap;
    private Drawable movingStarDrawable;

    /**
     * Pixels the star rises per drawn frame; also added to the start height in handleTap so that
     * the first frame lands exactly on that height.
     */
    private int moveStep = 2; // 星星每帧移动的距离

    /*star box*/
    private Rect starBounds = new Rect();

    /**
     * Set by setDanMuList and never cleared here.
     */
    private boolean loaded = false;

    private ImageLoadListener imageCallback = new DanMuImageCallback(this);

    /**
     * 弹幕滚动的持续时间
     */
    public static float scrollDuration = 4000f;

    /**
     * Every constructor calls initPaints, so the paints, static sizes and scheduler exist before
     * the first measure or draw.
     */
    public DanMuView(Context context) {
        super(context);
        initPaints();
    }

    public DanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DanMuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public DanMuView(Context context, AttributeSet attrs, int defStyleAttr, int style) {
        super(context, attrs, defStyleAttr, style);
        initPaints();
    }

    /*按照半径将bitmap裁剪为圆形*/
    private Bitmap drawClippedBitmap(Bitmap src) {
        // The result is a 2r-square ARGB bitmap. The source is drawn inside a saved layer, and the
        // circular mask is applied with DST_IN so that only pixels inside the oval keep their
        // alpha. A null source yields a fully transparent bitmap.
        Bitmap bitmap = Bitmap.createBitmap(bitmapRadius * 2, bitmapRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF dst_rect = new RectF(0, 0, bitmapRadius * 2, bitmapRadius * 2);

        // fill in all transparent colors
        canvas.drawRect(dst_rect, clearPaint);

        // The offscreen layer keeps the DST_IN mask limited to what is drawn within it;
        // restoreToCount then composites the masked result onto the bitmap.
        int saveCount = canvas.saveLayer(dst_rect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        if (src != null) {
            // A null source rect scales the whole image into the square, so non-square avatars are
            // stretched.
            canvas.drawBitmap(src, null, dst_rect, null);
        }

        // DST_IN keeps destination pixels only where the oval mask has alpha, so the corners
        // outside the circle become transparent.
        canvas.drawBitmap(getDotBitmap(), 0, 0, erasePaint);

        // Plus the image below and the original image.
        canvas.restoreToCount(saveCount);

        return bitmap;
    }

    // 供图片加载回调裁剪头像
    static Bitmap clipBitmap(DanMuView view, Bitmap bitmap) {
        // Static bridge that lets the image-load callback reach the private clipping method.
        return view.drawClippedBitmap(bitmap);
    }

    private Bitmap drawClippedDrawable(Drawable drawable) {
        // Same masking steps as drawClippedBitmap, but for a Drawable whose bounds are forced to
        // the 2r square.
        Bitmap bitmap = Bitmap.createBitmap(bitmapRadius * 2, bitmapRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF dst_rect = new RectF(0, 0, bitmapRadius * 2, bitmapRadius * 2);

        // fill in all transparent colors
        canvas.drawRect(dst_rect, clearPaint);

        int saveCount = canvas.saveLayer(dst_rect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        if (drawable != null) {
            drawable.setBounds(0, 0, bitmapRadius * 2, bitmapRadius * 2);
            drawable.draw(canvas);
        }

        canvas.drawBitmap(getDotBitmap(), 0, 0, erasePaint);

        // Plus the image below and the original image.
        canvas.restoreToCount(saveCount);

        return bitmap;
    }

    private void updateStarBounds(MovingStarState state) {
        int w = movingStarDrawable.getIntrinsicWidth();
        int h = movingStarDrawable.getIntrinsicHeight();

        // Alpha falls linearly from 175 to 20 as the star rises. With total 300 and remaining 150,
        // alpha is 155*0.5+20 = 97. When total is 0, the float division gives Infinity or NaN,
        // which the clamps turn into 255 or 20.
        state.alpha = (int) (155 * (float) state.remaining / state.total + 20);
        if (state.alpha > 255)
            state.alpha = 255;
        if (state.alpha < 20)
            state.alpha = 20;

        // The star's bottom-right corner sits at (x, remaining), at the drawable's intrinsic size.
        starBounds.set(state.x - w, state.remaining - h, state.x, state.remaining);
    }

    private boolean handleTap(MotionEvent event) {
        boolean handled = false;
        DanMuItem tapDanMuItem = null;

        if (danMus.size() > 0) {
            for (DanMuItem danMuItem : danMus) {
                // Every hit item records a click event, and the last hit in list order becomes the
                // tapped item.
                if (danMuItem.isHit(event.getX(), event.getY())) {
                    EventTracker.track(new UserEvent("article_detail_barrage_click"));
                    tapDanMuItem = danMuItem;
                }
            }

        }

        if (tapDanMuItem != null) {
            tapDanMuItem.setHighlightPaint(selfPaint);
            MovingStarState state = new MovingStarState();
            state.x = (int) event.getX();
            state.total = tapDanMuItem.getPositionY();      /*星星从底部到顶部的距离*/
            // Starting one step below the item's y cancels the subtraction in onDraw, so the first
            // drawn frame has remaining == total and alpha 175.
            state.remaining = tapDanMuItem.getPositionY() + moveStep;
            starQueue.add(state);
            handled = true;
        }
        // True only when an item was hit; otherwise onTouchEvent declines the ACTION_DOWN and the
        // rest of that gesture.
        return handled;
    }

    private void invalidateView() {
        if (supportsAnimationInvalidate) {
            postInvalidateOnAnimation();
        } else {
            postInvalidate();
        }
    }

    private void initPaints() {
        firstPaint = new Paint();
        firstPaint.setAntiAlias(true);
        firstPaint.setTextAlign(Paint.Align.CENTER);
        // dp10 resolved to pixels; every other size on this view derives from it.
        baseSize = getResources().getDimension(R.dimen.dp10);
        baseStrokeWidth = baseSize;
        bitmapRadius = (int) (baseSize * 1.25f);
        firstPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        firstPaint.setColor(Color.WHITE);

        secondPaint = new Paint(firstPaint);
        secondPaint.setColor(Color.parseColor("#85D7FF"));

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);

        yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setAlpha(216);
        yellowPaint.setTextAlign(Paint.Align.CENTER);
        yellowPaint.setColor(Color.parseColor("#FF7016"));//yellow

        greenPaint = new Paint(yellowPaint);
        greenPaint.setColor(Color.parseColor("#2AD0A6"));

        redPaint = new Paint(yellowPaint);
        redPaint.setColor(Color.parseColor("#FF3333"));

        selfPaint = new Paint(yellowPaint) ;
        selfPaint.setColor(Color.parseColor("#FF4D4D"));

        grayPaint = new Paint(yellowPaint);
        grayPaint.setColor(Color.parseColor("#515c66"));

        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        // DST_IN makes this paint act as a mask that keeps the destination wherever the drawn
        // bitmap is opaque.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        erasePaint.setFilterBitmap(false);

        // 弹幕默认头像
        defaultHeadDrawable = getResources().getDrawable(R.drawable.comm_default_head);
        movingStarDrawable = getResources().getDrawable(R.drawable.comp_danmu_moving_star);

        selfCirclePaint = new Paint();
        selfCirclePaint.setAntiAlias(true);
        selfCirclePaint.setStyle(Paint.Style.STROKE);
        // The border stroke is one tenth of baseSize, for example 3px when baseSize is 30px.
        selfCirclePaint.setStrokeWidth(baseStrokeWidth / 10f);
        selfCirclePaint.setColor(Color.parseColor("#85D7FF"));

        scheduler = new DanMuScheduler(this, 16);
    }

    private Bitmap getDefaultHeadBitmap() {
        // Rebuilt lazily if missing or recycled; onDraw calls this once per item, so the cached
        // instance avoids re-clipping on every frame.
        if (defaultHeadBitmap == null || defaultHeadBitmap.isRecycled()) {
            defaultHeadBitmap = drawClippedDrawable(defaultHeadDrawable);
        }
        return defaultHeadBitmap;
    }

    /*返回用于裁剪头像的圆形遮罩*/
    private Bitmap getDotBitmap() {
        // Opaque anti-aliased oval filling the 2r square; only its alpha matters when it is drawn
        // with erasePaint.
        if (dotBitmap == null || dotBitmap.isRecycled()) {
            dotBitmap = Bitmap.createBitmap(bitmapRadius * 2, bitmapRadius * 2 ,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dotBitmap);

            Paint dotPaint = new Paint();
            dotPaint.setAntiAlias(true);
            RectF dot = new RectF(0, 0, bitmapRadius * 2, bitmapRadius * 2);
            canvas.drawOval(dot, dotPaint);
        }
        return dotBitmap;
    }


    public void updateScrollDuration() {
        int width = this.getWidth();

        // Example: at density 3 the factor is 1/2.4. A width of 1080 gives 3800*0.4167*1080/682 ≈
        // 2507, which is clamped up to 4000 and then multiplied by 1.5 to give 6000. The result
        // always lies between 6000 and 13500, and a width of 0 before layout also gives 6000.
        long scaledDuration = (long) (3800f * (getViewportSizeFactor() * width / 682f));
        scrollDuration = Math.max(4000L, Math.min(9000L, scaledDuration)) * 1.5f;
    }

    /*
     * ******************************************************************** *
     * Public interface
     * ********************************************************************
     */

    public void addDanMu(DanMuItem danmu) {
        scheduler.add(danmu);
    }

    public void setDanMuList(List<DanMuItem> list) {
        loaded = true;
        scheduler.setList(list);
    }

    /*恢复回初始状态*/
    void reset(boolean clearCache) {
        // Recycling is limited to bitmaps that are not null and not already recycled; the map is
        // then emptied so items reload their images.
        if (clearCache) {
            for (Bitmap bitmap: bitmapCache.values()) {
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }

        // Clear data
        danMus.clear();
        starQueue.clear();
        
        // View reset
        setVisibility(View.GONE);
        // The view ends up INVISIBLE; refreshVisibility later posts ShowViewRunnable because the
        // view is no longer VISIBLE.
        setVisibility(View.INVISIBLE);
        invalidate();
    }

    //调度器未运行时重置弹幕
    public void resetIfIdle() {
        if(!scheduler.isRunning()) {
            reset(false);
        }
    }

    public void start() {
        scheduler.start();
    }

    public void stopAndReset(boolean clearCache) {
        scheduler.shutdown();
        reset(clearCache);
    }

    public void stopScheduler() {
        scheduler.stop();
    }

    /*
     * 刷新
     */
    public void refreshVisibility(boolean delay) {
        // Shows the view through a posted runnable only when it is hidden, and requests a redraw
        // in every case.
        if (getVisibility() != View.VISIBLE) {
            post(new ShowViewRunnable(this));
        }
        invalidateView();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /*
     * ******************************************************************** *
     * Getters & Setters
     * ********************************************************************
     */

    public Paint getGrayPaint() {
        return grayPaint;
    }

    public Paint getGreenPaint() {
        return greenPaint;
    }

    public Paint getRedPaint() {
        return redPaint;
    }

    public Paint getSelfCirclePaint() {
        return selfCirclePaint;
    }

    protected float getViewportSizeFactor() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: density 2 gives 1/1.4 ≈ 0.714. Density 0.6 would divide by zero, which
        // updateScrollDuration's clamp caps at 9000.
        return 1f / (dm.density - 0.6f);
    }

    public Paint getYellowPaint() {
        return yellowPaint;
    }

    public Paint getmErasePaint() {
        return erasePaint;
    }

    public Paint getmFirstPaint() {
        return firstPaint;
    }

    public Paint getmSecondPaint() {
        return secondPaint;
    }

    /**
     * draw
     * @param canvas
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        viewBounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        // Paint with a transparent color and no transfer mode over the full canvas size.
        canvas.drawRect(viewBounds, clearPaint);

        // When the scheduler is not running the list is emptied, so neither items nor stars are
        // drawn, and queued stars stay where they are.
        if (scheduler.isRunning()) {
            scheduler.fillVisible(danMus);
        } else {
            danMus.clear();
        }

        if (danMus !=null) {
            for (DanMuItem danmu : danMus) {
                danmu.draw(canvas, bitmapCache, imageCallback, getDefaultHeadBitmap(), getContext().getApplicationContext());
            }
            if (danMus.size() > 0) {
                // The size is taken before polling, so each star that is re-added is processed
                // only once per frame. Stars whose remaining drops below zero are not re-added,
                // which removes them.
                int count = starQueue.size();
                for (int i = 0; i < count; i++) {
                    MovingStarState starState = starQueue.poll();
                    starState.remaining -= moveStep;
                    if (starState.remaining >= 0) {
                        updateStarBounds(starState);
                        movingStarDrawable.setAlpha(starState.alpha);
                        movingStarDrawable.setBounds(starBounds);
                        movingStarDrawable.draw(canvas);
                        starQueue.add(starState);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial touch is checked; moves and releases are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return handleTap(event);
        }
        return false;
    }

    /*
     * ******************************************************************** *
     * Setters
     * ********************************************************************
     */

    public void setGrayPaint(Paint grayPaint) {
        // The setters swap the instances that the getters hand out, so items see the new paint on
        // their next draw.
        this.grayPaint = grayPaint;
    }

    public void setGreenPaint(Paint greenPaint) {
        this.greenPaint = greenPaint;
    }

    public void setRedPaint(Paint redPaint) {
        this.redPaint = redPaint;
    }

    public void setSelfCirclePaint(Paint selfCirclePaint) {
        this.selfCirclePaint = selfCirclePaint;
    }

    public void setYellowPaint(Paint yellowPaint) {
        this.yellowPaint = yellowPaint;
    }

    public void setmFirstPaint(Paint mFirstPaint) {
        this.firstPaint = mFirstPaint;
    }

    public void setmSecondPaint(Paint mSecondPaint) {
        this.secondPaint = mSecondPaint;
    }
}
