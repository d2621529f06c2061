/*
 * Shows a whiteboard as a vertical stack of page views, each backed by a bitmap, and draws the pen
 * strokes that arrive through the RtcStatusListener callback. addPenStroke scales each stroke to
 * the view size and queues it. A posted runnable drains the queue on the main thread, creates
 * pages on demand, scrolls to the page being drawn, hands strokes to that page's holder and moves
 * the pen icon. Page holders live in the shared LiveImageCache.pageHolders list, indexed by page
 * number with null gaps, and are also this view's children in the same order. Scrolling goes
 * through scrollTo, which asks holders to reload or save and release their bitmaps on a background
 * looper.
 */
package com.obbelix.bangbang.live.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.net.ImageLoader;
import com.obbelix.bangbang.live.common.LiveImageCache;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StreamUtils;
import com.obbelix.live.LiveLog;
import com.obbelix.rtc.NetworkStats;
import com.obbelix.rtc.RtcStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 课堂中详情视图
 *
 */
public class ScreenDrawView extends FrameLayout implements RtcStatusListener {
    public static final String TAG = ScreenDrawView.class.getSimpleName();

    /**
     * Drives both the smooth jumps to a page and touch flings; scrollRunnable steps it.
     */
    Scroller scroller;
    Paint dividerPaint;
    private VelocityTracker velocityTracker;
    /**
     * Fling thresholds in pixels, taken from ViewConfiguration in the constructor.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * True from ACTION_DOWN until the finger moves farther than the touch slop.
     */
    private boolean isTap;
    private long downTime;
    private Canvas bitmapCanvas;
    private Paint bitmapPaint;

    /* pen drawing */
    private Bitmap penIcon;
    /**
     * Cursor is in content coordinates, page offsets included; dispatchDraw puts the pen icon's
     * bottom-left corner here.
     */
    private int cursorX = 0;
    private int cursorY = 0;
    /* the pen icon is scaled to this size for both width and height */
    private float penSize = 30;
    private Paint textPaint = new Paint();
    /**
     * With one slot, page % 1 is always 0, so every page shares one background thread.
     */
    private Looper[] workLoopers = new Looper[1];
    /**
     * A tap held longer than this is not reported as a click.
     */
    private int clickTimeout = 300; //millis
    /**
     * Scroll offset at ACTION_DOWN; drags are measured from it.
     */
    private int downScrollY = 0;
    /**
     * Page last scrolled to, or -1 for none; scrollTo skips this page so scrolling neither loads
     * nor evicts it.
     */
    private int activePage = -1;
    private View.OnClickListener clickListener;
    /**
     * Created on the thread that builds the view, so the posted runnables run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Filled by addPenStroke and drained by drawPendingPens; a LinkedBlockingQueue, so offer and
     * poll may run on different threads.
     */
    private BlockingQueue<NetworkStats> pendingPenQueue;


    /**
     * Each run advances the scroller one step and posts itself again until computeScrollOffset
     * reports the scroll finished.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                // Removing first keeps at most one pending copy, even when smoothScrollTo or a
                // fling has just posted another.
                handler.removeCallbacks(this);
                // One step a frame, so the scroll moves with the clock.
                handler.postDelayed(this, 16);
            }
        }
    };

    /**
     * addPenStroke removes and reposts this, so a burst of strokes is drained in one pass.
     */
    private Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            drawPendingPens();
        }
    };

    /**
     * Read by holderResources to choose each page's cache file, so pages of different boards use
     * different files.
     */
    String boardId;
    /**
     * Squared so handleMove can compare squared distances without a square root; a slop of 8 px
     * gives 64.
     */
    private int touchSlopSquare;

    public ScreenDrawView(Context context) {
        this(context, null);
    }

    public ScreenDrawView(Context context, AttributeSet atts) {
        super(context, atts);

        // Also creates pendingPenQueue, which must exist before any stroke arrives.
        initPaints(atts);

        float density = ScreenUtils.getDensity(context);
        // Replaces the field default; at density 2 the pen icon becomes 20 by 20 px.
        penSize = 10 * density;
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        downPoint = new PointF();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        int touchSlop = vc.getScaledTouchSlop();
        touchSlopSquare = touchSlop * touchSlop;

        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(density * 12);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffcccccc);

        InputStream is = getResources().openRawResource(R.drawable.live_pen_icon);
        penIcon = BitmapFactory.decodeStream(is);
        StreamUtils.closeQuietly(is);
        penIcon = BitmapUtil.scale(penIcon, penSize, penSize);

        scroller = new Scroller(context, new DecelerateInterpolator(1));

        ImageLoader.getInstance(context.getApplicationContext()).init();
    }

    private void initPaints(AttributeSet atts) {
        pendingPenQueue = new LinkedBlockingQueue<NetworkStats>();
        bitmapCanvas = new Canvas();
        // A draw filter with clear mask 0 only adds anti-aliasing and bitmap filtering to every
        // draw on this canvas.
        bitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        dividerPaint = new Paint();
        dividerPaint.setARGB(241, 86, 86, 86);
        dividerPaint.setStrokeWidth(2);
        dividerPaint.setAntiAlias(true);

        // Shared with every holder as its stroke paint through holderResources; holders set its
        // colour per stroke, and dispatchDraw also draws the pen icon with it.
        bitmapPaint = new Paint();
        bitmapPaint.setStrokeWidth(1);
        bitmapPaint.setARGB(241, 0, 86, 0);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The scroll follows the finger: down at scroll 500 and dragging 120 px down gives scrollTo(0,
     * 380).
     */
    private void handleMove(MotionEvent ev) {
        float float1 = ev.getX() - downPoint.x;
        float float2 = ev.getY() - downPoint.y;
        // Squared distance, truncated to int, is compared with touchSlopSquare.
        int distance = (int) (float1 * float1 + float2 * float2);
        if (distance > touchSlopSquare) {
            isTap = false;
        }

        scrollTo(0, downScrollY - (int) float2);
    }

    private PointF downPoint;

    /**
     * Returns the top offset of a page as the sum of the heights of all pages before it; page is
     * clamped to the list size. Null gaps add 0, and a holder with height 0 (not yet laid out)
     * counts as page 0's height. With heights [800, 0, 800], page 2 gives 800 + 800 = 1600.
     */
    private int sumPageHeights(int page) {
        int height = 0;

        if (LiveImageCache.pageHolders.size() != 0) {
            if (page > LiveImageCache.pageHolders.size())
                page = LiveImageCache.pageHolders.size();
            for (int i = 0; i < page; i++) {
                PenTrackHolder cachedItem = LiveImageCache.pageHolders.get(i);
                if (cachedItem != null) {
                    if (cachedItem.getHeight() == 0) {
                        height += LiveImageCache.pageHolders.get(0).getHeight();
                    } else {
                        height += cachedItem.getHeight();
                    }
                }
            }
        }
        return height;
    }

    /**
     * Draw network strokes with a Runnable.
     */
    final void drawPendingPens() {
        // Collects holders that received strokes, so each invalidates only once after the whole
        // queue is drained.
        HashMap<PenTrackHolder, Integer> changed = new HashMap<PenTrackHolder, Integer>();
        for (; ; ) {
            NetworkStats stroke = pendingPenQueue.poll();
            if (stroke == null)
                break;

            PenTrackHolder pageHolder = null;
            int page = stroke.page;
            // Strokes with a negative page are logged, recycled and dropped.
            if (page < 0) {
                LiveLog.e(TAG, "drawPendingPens: invalid page " + page);
                stroke.recycle();
                continue;
            }
            if (page < LiveImageCache.pageHolders.size())
                pageHolder = LiveImageCache.pageHolders.get(page);

            /* new page */
            if (pageHolder == null) {
                /* auto add a new page */
                addPage(page);
                // addPage returns without adding when the bitmap cannot be allocated, so the
                // holder can still be null here and a pen stroke is then skipped.
                if (LiveImageCache.pageHolders != null && page < LiveImageCache.pageHolders.size())
                    pageHolder = LiveImageCache.pageHolders.get(page);
            }

            if (stroke.type == 0) { // 画笔行为
                if (pageHolder != null) {
                    // Jumps the view only when the drawn page changes, so a run of strokes on one
                    // page starts a single scroll.
                    if (activePage != page) {
                        scrollToPage(page);
                    }
                    pageHolder.addStroke(stroke);
                    changed.put(pageHolder, page);

                    // cursor
                    /* cursor at this point */
                    int scrollTotal = sumPageHeights(page);
                    // Converts the page-relative end point to content coordinates: on page 1 after
                    // an 800 px page 0, endY 200 gives cursorY 1000.
                    cursorY = scrollTotal + stroke.endY;
                    cursorX = stroke.endX;
                }
            } else if (stroke.type == 1) { // 橡皮行为
                // Eraser strokes only move the cursor; no holder takes them, so they are recycled
                // here.
                int scrollTotal = sumPageHeights(page);
                cursorY = scrollTotal + stroke.endY;
                cursorX = stroke.endX;
                stroke.recycle();
            }
        }

        // Redraws each changed page once, after all queued strokes are added.
        for (Map.Entry<PenTrackHolder, Integer> item : changed.entrySet()) {
            item.getKey().invalidate();
        }
    }

    private void scrollToPage(int page) {
        activePage = page;
        /* scroll to the top of the page */
        int scrollY = sumPageHeights(page);
        // Animates to the top of the page, the sum of the heights before it.
        smoothScrollTo(scrollY);
    }

    /**
     * Starts the HandlerThread for a slot lazily on first use; clearPages quits it and clears the
     * slot so the next call starts a new one.
     */
    private Looper getWorkLooper(int page) {
        int id = page % workLoopers.length;
        Looper lp = workLoopers[id];
        if (lp == null) {
            HandlerThread ht = new HandlerThread("WorkLopper#" + id);
            ht.start();
            workLoopers[id] = lp = ht.getLooper();
        }
        return lp;
    }

    /**
     * Searches by each holder's own index, not its list position; returns true for an empty list.
     */
    private boolean noPageAt(int page) {
        boolean noPage = true;
        for (int i = 0; i < LiveImageCache.pageHolders.size(); i++) {
            PenTrackHolder holder = LiveImageCache.pageHolders.get(i);
            if (holder != null && holder.getIndex() == page) {
                noPage = false;
                break;
            }
        }
        return noPage;
    }

    /**
     * Starts from the scroller's last computed position, not from getScrollY, and runs for 2000
     * ms.
     */
    private void smoothScrollTo(int Y) {
        int dy = Y - scroller.getCurrY();
        scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), 0, dy, 2000);
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);
    }

    /**
     * Sums page heights the same way as sumPageHeights and subtracts the view height, floored at
     * 0: three 800 px pages in an 800 px view give 1600.
     */
    final int getMaxScrollY() {
        int height = 0;

        for (int i = 0; i < LiveImageCache.pageHolders.size(); ++i) {
            PenTrackHolder cacheItem = LiveImageCache.pageHolders.get(i);
            if (cacheItem != null) {
                if (cacheItem.getHeight() == 0) {
                    height += LiveImageCache.pageHolders.get(0).getHeight();
                } else {
                    height += cacheItem.getHeight();
                }
            }
        }
        int maxScrollY = height - getHeight();
        return maxScrollY >= 0 ? maxScrollY : 0;
    }

    @Override
    public int addPenStroke(NetworkStats stroke) {
        // Strokes are scaled to the board's laid-out size, so a call before layout, with width or
        // height 0, throws.
        int w = getWidth();
        int h = getHeight();

        if ((w == 0) || (h == 0)) {
            throw new RuntimeException("penDraw: board height and width should not be 0 : w = " + w + ", h = " + h);
        }
        // The isScaled check keeps a stroke from being scaled twice.
        if (!stroke.isScaled()) {
            stroke.scale(w, h);
        }

        // Drawing happens later on the handler's thread; this method always returns 0.
        pendingPenQueue.offer(stroke);
        handler.removeCallbacks(drawRunnable);
        handler.post(drawRunnable);

        return 0;
    }

    /**
     * Quits each background looper so its thread ends, then empties the shared page list; child
     * views stay attached.
     */
    public void clearPages() {
        for (int i = 0; i < workLoopers.length; ++i) {
            Looper lp = workLoopers[i];
            if (lp != null) {
                lp.quit();
                workLoopers[i] = null;
            }
        }
        LiveImageCache.pageHolders.clear();
    }

    /**
     * Allocates a white page bitmap the size of the view, finds or creates the holder for page,
     * places it at the matching list index and child position, and scrolls to it.
     */
    public void addPage(int page) {
        LiveLog.e("enter add page: " + page);
        Bitmap bmp = null;
        PenTrackHolder pageHolder;

        try {
            // RGB_565 uses 2 bytes per pixel, so a 1080 x 1920 view needs 4,147,200 bytes; on
            // OutOfMemoryError bmp stays null and no page is added.
            bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError err) {
            LiveLog.e("OutOfMemoryError RGB_565 ");
        }

        if (bmp == null) {
            LiveLog.e("add page: " + page + " faile!!!!!!!   bmp is null");
            return;
        }

        LiveLog.e("add page: " + page + ", memoryUsage: " + (bmp.getRowBytes() * bmp.getHeight()));

        // Fills the new page white, then detaches the bitmap so the shared canvas keeps no
        // reference to it.
        bitmapCanvas.setBitmap(bmp);
        bitmapCanvas.drawColor(0xffffffff);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            bitmapCanvas.setBitmap(null);
        }

        // For an existing page the holder is read by list position, which relies on holders
        // sitting at the index equal to their page number.
        if (noPageAt(page)) {
            pageHolder = new PenTrackHolder(getContext(), bmp, page, getWorkLooper(page), holderResources);
        } else {
            pageHolder = LiveImageCache.pageHolders.get(page);
        }

        FrameLayout.LayoutParams lp = generateDefaultLayoutParams();
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        // A page inside the list fills a null gap or keeps the holder already there. childIndex
        // counts the non-null holders before it, so children stay in page order: with [h0, null,
        // h2] and page 1 the holder becomes child 1.
        if (page < LiveImageCache.pageHolders.size()) {
            if( LiveImageCache.pageHolders.get( page ) == null ) {
                LiveLog.e("set gap with at: " + page);
                LiveImageCache.pageHolders.set(page, pageHolder);
            }
            else {
                LiveLog.e( TAG, "addPage: index at " + page + " already has a item");
            }
            // Detached from any previous parent first, since addView requires a view without a
            // parent.
            if (pageHolder.getParent() != null)
                ((ViewGroup) pageHolder.getParent()).removeView(pageHolder);
            int childIndex = 0;
            for (int i = 0; i < page; i++) {
                if (LiveImageCache.pageHolders.get(i) != null) {
                    childIndex++;
                }
            }
            addView(pageHolder, childIndex, lp);
        } else {
            // A page past the end pads the list with nulls up to page and then appends: size 1 and
            // page 3 add null at 1 and 2 and the holder at 3.
            while (LiveImageCache.pageHolders.size() < page) {
                /* fill the middle gap with null */
                LiveImageCache.pageHolders.add(null);
                LiveLog.e("fill gap with null: after size: " + LiveImageCache.pageHolders.size());
            }
            LiveLog.e("add holder, before size : " + LiveImageCache.pageHolders.size());
            LiveImageCache.pageHolders.add(pageHolder);
            addView(pageHolder, lp);
        }
        scrollToPage(page);
    }

    /**
     * Resets the cursor, the active page, the shared list and all children, then starts the new
     * board with page 0.
     */
    public void loadBoard(String boardId) {
        activePage = -1;
        LiveImageCache.pageHolders.clear();
        removeAllViews();

        this.boardId = boardId;
        cursorX = 0;
        cursorY = 0;

        addPage(0);
    }

    public void clearViews() {
        removeAllViews();
    }


    /**
     * Re-adds every index of the existing list; holders already in the list are reused and
     * attached again as children.
     */
    public void rebindPages(String boardId) {
        this.boardId = boardId;

        for (int i = 0; i < LiveImageCache.pageHolders.size(); i++) {
            addPage(i);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the icon stays on top; the canvas is already scrolled, so
        // content coordinates apply directly and the icon's bottom edge sits at cursorY.
        int top = penIcon.getHeight();
        canvas.drawBitmap(penIcon, cursorX, cursorY - top, bitmapPaint);
    }

    /**
     * Each non-null holder writes its bitmap to its cache file and returns the path; this releases
     * the bitmaps and marks the holders evicted.
     */
    public List<String> getDrawBitmaps() {
        if (LiveImageCache.pageHolders == null) return null;

        List<String> savePaths = new ArrayList<String>();
        for (PenTrackHolder phder : LiveImageCache.pageHolders) {
            if (phder != null) {
                savePaths.add(phder.getCachePath());
            }
        }

        return savePaths;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Stacks children top to bottom, each as wide and as tall as this view, ignoring their
        // measured sizes; with an 800 px view the tops are 0, 800, 1600.
        int count = getChildCount();
        int iTop = 0;
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            child.layout(0, iTop, right - left, iTop + bottom - top);
            iTop += child.getHeight();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionId = event.getActionMasked();
        // One tracker per gesture, obtained on first event and recycled at ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (actionId) {
            case MotionEvent.ACTION_DOWN:
                isTap = true;
                downScrollY = getScrollY();
                downTime = SystemClock.elapsedRealtime();
                // Stops any fling or page jump so the finger takes over the scroll.
                scroller.forceFinished(true);
                downPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;

            case MotionEvent.ACTION_UP:
                // Units of 500 give pixels per half second, which is then compared with
                // minFlingVelocity.
                velocityTracker.computeCurrentVelocity(500, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Velocity is negated because an upward finger motion should raise the scroll
                    // offset; the fling is bounded to 0 through getMaxScrollY.
                    scroller.fling(0, getScrollY(), 0, (int) -velocity, 0, 0, 0, getMaxScrollY());
                    handler.removeCallbacks(scrollRunnable);
                    handler.post(scrollRunnable);
                } else if (isTap && (SystemClock.elapsedRealtime() - downTime) < clickTimeout) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        // Every event is consumed so the whole gesture arrives here.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Out-of-range offsets are ignored rather than clamped, so a drag past either end leaves
        // the scroll where it was.
        if (y > getMaxScrollY() || y < 0) {
            return;
        }

        super.scrollTo(x, y);

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            // Casts each child, so every child is expected to be a PenTrackHolder.
            PenTrackHolder holder = (PenTrackHolder) getChildAt(i);
            if (activePage != i) {
                int top = holder.getTop() - y;
                int bottom = holder.getBottom() - y;
                // A page counts as visible when its top is at or above this view's bottom edge and
                // its bottom at or below 0; visible pages are asked to reload, others to save and
                // release their bitmap.
                if (top <= getBottom() && bottom >= 0) {
                    holder.showLoading();
                } else {
                    holder.evict();
                }
            }
        }
    }


    /**
     * Gives each holder the cache file for the current boardId and the shared stroke paint.
     */
    private PenTrackHolder.PageResources holderResources = new PenTrackHolder.PageResources() {
        @Override
        public File getCacheFile(int page) {
            return LiveImageCache.getCacheFile(boardId, page);
        }

        @Override
        public Paint getStrokePaint() {
            return bitmapPaint;
        }
    };

    /**
     * One page: draws its bitmap beneath a centred loading indicator and a page footer. The bitmap
     * can be saved to a PNG file and released, then decoded again, on a work looper; strokes that
     * arrive while it is released wait in pendingPens.
     */
    public static class PenTrackHolder extends FrameLayout {
        private final int STATE_IDLE = 0, STATE_LOADING = 1, STATE_EVICTED = 2;

        private final int pageIndex;
        CommBeatLoadingView loadingView;
        /**
         * Strokes waiting for the bitmap or behind earlier ones; accessed inside synchronized
         * methods.
         */
        private Queue<NetworkStats> pendingPens = new LinkedList<NetworkStats>();
        private Handler mainHandler = new Handler(Looper.getMainLooper());
        private Handler workHandler;
        private File cacheFile;
        private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        private Paint strokePaint;
        private Canvas pageCanvas = new Canvas();
        /**
         * Volatile because the work thread replaces it while the main thread reads it.
         */
        private volatile Bitmap pageBitmap;
        /**
         * Starts IDLE; evict moves to EVICTED, and showLoading moves to LOADING only from EVICTED.
         */
        private int state = STATE_IDLE;

        public interface PageResources {
            File getCacheFile(int page);

            Paint getStrokePaint();
        }

        @SuppressLint("NewApi")
        public PenTrackHolder(Context context, Bitmap bmp, int page, Looper lp, PageResources pr) {
            super(context);

            pageBitmap = bmp;
            pageIndex = page;
            cacheFile = pr.getCacheFile(page);
            // A mutable decoded bitmap can be drawn on without copying.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                decodeOptions.inMutable = true;
            }
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            strokePaint = pr.getStrokePaint();
            initWorkHandler(lp);
            initViews();
        }

        private void initWorkHandler(Looper lp) {
            // What 1 loads the bitmap and what 2 saves and releases it; pages that share the
            // looper share its queue, so these jobs run one at a time in order.
            workHandler = new Handler(lp) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            loadBitmapFromFile();
                            break;

                        case 2:
                            saveAndRecycle();
                            break;

                        default:
                            break;
                    }
                }
            };
        }

        private void initViews() {
            loadingView = new CommBeatLoadingView(getContext());
            FrameLayout.LayoutParams lp = generateDefaultLayoutParams();
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            loadingView.setVisibility(INVISIBLE);
            addView(loadingView, lp);

            View footerView = LayoutInflater.from(getContext()).inflate(R.layout.live_screendraw_footer_view, null);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            TextView pageView = (TextView) footerView.findViewById(R.id.live_screen_draw_footer_page);
            View lineView = footerView.findViewById(R.id.live_screen_draw_footer_line);
            // Footer label is 1-based: pageIndex 0 shows page 1.
            pageView.setText("第" + (pageIndex + 1) + "页");
            pageView.setTextColor(getContext().getResources().getColor(R.color.setting_item_line));
            lineView.setBackgroundColor(getContext().getResources().getColor(R.color.setting_item_line));
            addView(footerView, rlp);

        }

        /**
         * Drains the queue onto the bitmap, drawing pen strokes as lines; only strokes whose page
         * equals pageIndex are drawn and recycled, and eraser strokes draw nothing. Returns at
         * once while the bitmap is released.
         */
        final synchronized void drawQueuedStrokes() {
            if (pageBitmap == null) return;
            pageCanvas.setBitmap(pageBitmap);
            for (; ; ) {
                NetworkStats stroke = pendingPens.poll();
                if (stroke == null)
                    break;

                if (stroke.page == pageIndex) {
                    if (stroke.type == 0) {
                        strokePaint.setColor(stroke.color);
                        pageCanvas.drawLine(stroke.startX, stroke.startY, stroke.endX, stroke.endY, strokePaint);
                    } else if (stroke.type == 1) {
                        //perform eraser behavior
                    }
                    stroke.recycle();
                }
            }

            // Detaches the bitmap so the canvas holds no reference once it may be recycled.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                pageCanvas.setBitmap(null);
            }
        }

        /**
         * Runs on the work looper. Decodes only when no bitmap is held; a missing or unreadable
         * file makes decodeFile return null, the resulting exception is caught and logged, and the
         * method returns without posting, so the indicator keeps running.
         */
        final void loadBitmapFromFile() {
            Bitmap bmp = null;
            if (pageBitmap == null) {
                try {
                    bmp = BitmapFactory.decodeFile(cacheFile.getPath(), decodeOptions);
                    if (bmp.isMutable()) {
                        pageBitmap = bmp;
                    }
                    /* unfortunately, for some change decodeOptions.inMutable has no effect.
                     * loose it and manually copy to a mutable bmp. */
                    else {
                        LiveLog.e("PenTrackHolder", "loadBitmap: bmp.isMutable() false, Make it mutable by copy");
                        // Copied to a mutable RGB_565 bitmap so strokes can be drawn on it; the
                        // immutable one is recycled.
                        pageBitmap = bmp.copy(Bitmap.Config.RGB_565, true);
                        bmp.recycle();
                    }
                } catch (OutOfMemoryError err) {
                    LiveLog.e("PenTrackHolder", "loadBitmap error: " + err + ", at: " + pageIndex);
                    return;
                } catch (Exception e) {
                    LiveLog.e("PenTrackHolder", "loadBitmap exception: " + e + ", at: " + pageIndex);
                    return;
                } finally {
                    StreamUtils.closeQuietly(null);
                }

            }

            // Queued strokes are drawn on the main thread once the bitmap exists, then the
            // indicator is hidden.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawQueuedStrokes();
                    loadingView.stopLoading();
                    loadingView.setVisibility(INVISIBLE);
                }
            });
        }

        /**
         * Takes the bitmap out first so dispatchDraw and addStroke see it as released; if compress
         * fails or throws, the bitmap is put back. PNG ignores the quality value, so the page is
         * saved without loss.
         */
        final synchronized void saveAndRecycle() {
            FileOutputStream fos = null;
            Bitmap bmp = pageBitmap;
            pageBitmap = null;
            try {
                if (bmp == null) return;

                fos = new FileOutputStream(cacheFile);
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    pageBitmap = bmp;
                    return;
                }
                bmp.recycle();
                // Called from the work thread, so the invalidate is posted rather than direct.
                postInvalidate();
            } catch (Exception e) {
                LiveLog.e("PenTrackHolder", "evict exception: " + e + ", at: " + pageIndex);
                pageBitmap = bmp;
            } finally {
                StreamUtils.closeQuietly(fos);
            }
        }

        /**
         * Saves on the caller's thread instead of through the work looper.
         */
        public String getCachePath() {
            saveAndRecycle();
            state = STATE_EVICTED;
            return cacheFile.toString();
        }

        /**
         * Three cases: with no bitmap the stroke is queued and a load requested; with strokes
         * already waiting it joins the queue so order holds, and the queue is drawn; otherwise it
         * is drawn at once.
         */
        public synchronized void addStroke(NetworkStats stroke) {
            if (pageBitmap == null) {
                pendingPens.offer(stroke);
                showLoading();
            } else {
                if (pendingPens.size() != 0) {
                    pendingPens.offer(stroke);
                    drawQueuedStrokes();
                } else {
                    pageCanvas.setBitmap(pageBitmap);
                    if (stroke.page == pageIndex) {
                        if (stroke.type == 0) {
                            strokePaint.setColor(stroke.color);
                            pageCanvas.drawLine(stroke.startX, stroke.startY, stroke.endX, stroke.endY, strokePaint);
                        } else if (stroke.type == 1) {
                            //perform eraser behavior
                        }
                        stroke.recycle();

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            pageCanvas.setBitmap(null);
                        }
                    }
                }
            }
        }

        public void showLoading() {
            // Returns unless the page was evicted; only an evicted page queues a load and starts
            // the indicator.
            if (state == STATE_LOADING || state == STATE_IDLE) return;

            state = STATE_LOADING;
            // Drops a save still waiting, so a page scrolled back into view is not written out
            // after the load request.
            workHandler.removeMessages(2);
            workHandler.sendEmptyMessage(1);
            if (!loadingView.isLoading()) {
                loadingView.startLoading();
            }
        }

        /**
         * Drops a load still waiting and queues a save; both use the same looper, so the request
         * order is kept.
         */
        public void evict() {
            if (state == STATE_EVICTED) return;

            state = STATE_EVICTED;
            workHandler.removeMessages(1);
            workHandler.sendEmptyMessage(2);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                pageCanvas.setBitmap(null);
            }
        }


        /**
         * Synchronized so the bitmap is not swapped or drawn on while it is being painted;
         * children go on top of it.
         */
        @Override
        protected synchronized void dispatchDraw(Canvas canvas) {
            if (pageBitmap != null) {
                canvas.drawBitmap(pageBitmap, 0, 0, null);
            }
            super.dispatchDraw(canvas);
        }

        public Bitmap getBitmap() {
            return pageBitmap;
        }

        public int getIndex() {
            return pageIndex;
        }

        /**
         * Returns false so touches pass to the board for scrolling and clicks.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }

    /**
     * Stores the listener for onTouchEvent to call on a tap; the superclass method is not called.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
