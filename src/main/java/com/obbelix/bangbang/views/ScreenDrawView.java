/*
 * Shows a vertically scrolling whiteboard made of pages: drawing events come in through onEvent,
 * wait in a bounded queue, and are drained on the UI thread into per-page child views, each backed
 * by an RGB_565 bitmap the size of this view. A page is created when an event names a page that
 * does not exist yet; gaps in the page list are filled with nulls, and the children are stacked
 * top to bottom in page order. Drags and flings drive a Scroller whose steps are posted through
 * handler, and an event on a page other than the active one scrolls to that page. A pen icon is
 * drawn over all pages at the last event's end point. Every page gets its worker looper from a
 * one-slot pool, so all pages share one HandlerThread.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obbelix.util.BitmapUtils;
import com.obbelix.util.ScreenUtil;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.live.AudioConfig;
import com.obbelix.bangbang.live.DrawEvent;
import com.obbelix.live.LiveLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Draw view。
 */
public class ScreenDrawView extends FrameLayout implements AudioConfig {
    public static final String TAG = ScreenDrawView.class.getSimpleName();
    /**
     * Holds at most 512 events (capacity set in initPaints). onEvent fills it and drainEvents
     * empties it; when it is full, offer returns false and the event is not queued.
     */
    private BlockingQueue<DrawEvent> pendingEvents;
    /**
     * Used only in addPage to clear each new page bitmap to white. Its draw filter adds
     * anti-aliasing and bitmap filtering to every paint drawn through it.
     */
    private Canvas pageCanvas;

    Paint gridPaint;
    private Paint strokePaint;
    /**
     * Pen position in content coordinates: x comes straight from the last event, and y is the
     * event's y plus the heights of all earlier pages, so the icon scrolls with its page.
     */
    private float penX = 0, penY = 0;
    /**
     * The constructor replaces this with 10 dp; it is also the side length of the scaled pen icon.
     */
    private float penSize = 30;
    private Bitmap penIcon;
    private Paint labelPaint = new Paint();
    /**
     * Indexed by page number and may hold null for pages not created yet, so a page's index in
     * this list can differ from its child index.
     */
    private List<PageHolder> pages = new ArrayList<PageHolder>();
    /**
     * One slot, so pageIndex % 1 is always 0 and every page uses the same worker looper.
     */
    private Looper[] workLoopers = new Looper[1];
    Scroller scroller;

    private VelocityTracker velocityTracker;
    private PointF touchDown;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Compared with the squared drag distance, which avoids a square root.
     */
    private int touchSlopSquared;
    /**
     * In milliseconds: a press shorter than this that never moves past the touch slop counts as a
     * click.
     */
    private int tapTimeout = 300;

    private boolean tapCandidate;
    private long pressTime;
    private View.OnClickListener clickListener;
    String boardId;

    /**
     * Scroll offset captured at ACTION_DOWN; scrollByDrag applies each drag offset relative to it.
     */
    private int scrollStartY = 0;
    /**
     * -1 means no page is active. scrollTo compares it with child indexes and leaves that child's
     * loading state unchanged.
     */
    private int activePage = -1;

    /**
     * Bound to the looper of the thread that builds the view; smoothScrollToY and the fling path
     * post scrollStep through it.
     */
    Handler handler = new Handler();

    private Runnable scrollStep = new ScrollStepRunnable(this);

    /**
     * onEvent posts this after each queued event, removing any earlier post first, so a burst of
     * events is drained in one pass.
     */
    private Runnable drainStep = new DrainEventsRunnable(this);

    /**
     * Passed to every PageHolder, which takes its backing file and its line paint from it.
     */
    private PageHolder.PageSource pageSource = new BoardPageSource(this);


    /**
     * initPaints has to run first because it creates the event queue and the page canvas. The
     * constructor then reads touch and fling thresholds from ViewConfiguration, loads the pen icon
     * and scales it to penSize square, and builds the Scroller. At density 2, for example, penSize
     * becomes 20 px and the label text size 24 px.
     */
    @SuppressWarnings("deprecation")
    public ScreenDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints(attrs);
        float density = ScreenUtil.getDensity(context);

        penSize = 10 * density;

        ViewConfiguration conf = ViewConfiguration.get(getContext());

        touchDown = new PointF();
        minFlingVelocity = conf.getScaledMinimumFlingVelocity();
        maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
        int touchSlop = conf.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;

        labelPaint.setAntiAlias(true);
        labelPaint.setStrokeWidth(2);
        labelPaint.setTextSize(12 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(0xffcccccc);

        InputStream in = getResources().openRawResource(R.drawable.pen_icon);
        penIcon = BitmapFactory.decodeStream(in);
        // The raw resource stream is closed as soon as the icon is decoded.
        ToastUtil.closeQuietly(in);

        penIcon = BitmapUtils.scale(penIcon, penSize, penSize);
        // A DecelerateInterpolator with factor 1 gives the standard ease-out curve for
        // smoothScrollToY animations.
        scroller = new Scroller(context, new DecelerateInterpolator(1));

        RequestManager.getInstance().init();
    }

    /**
     * The attrs argument is not read. Both paints use alpha 0xf1 (241 of 255).
     */
    private void initPaints(AttributeSet attrs) {
        pendingEvents = new ArrayBlockingQueue<DrawEvent>(512);
        pageCanvas = new Canvas();
        // A draw filter built with a clear mask of 0 removes no flags and adds the anti-alias and
        // bitmap-filter flags to each paint used on this canvas.
        pageCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        gridPaint = new Paint();
        gridPaint.setARGB(0xf1, 86, 86, 86);
        gridPaint.setStrokeWidth(2);
        gridPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(1);
        strokePaint.setARGB(0xf1, 0, 86, 0);
        strokePaint.setAntiAlias(true);
        // dispatchDraw passes this paint to drawBitmap, so the pen icon is drawn with its alpha of
        // 241.
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Content moves with the finger: from scrollStartY 100, a finger 40 px below its down point
     * gives scrollTo(0, 60). Once the squared distance passes the slop, the gesture is no longer a
     * tap until the next ACTION_DOWN. With a slop of 8 the limit is 64, so a move of (5, 6), which
     * squares to 61, still counts as a tap.
     */
    private void scrollByDrag(MotionEvent event) {
        float deltaX = event.getX() - touchDown.x;
        float deltaY = event.getY() - touchDown.y;

        int dSquared = (int) (deltaX * deltaX + deltaY * deltaY);
        if (dSquared > touchSlopSquared) {
            tapCandidate = false;
        }

        // scrollTo ignores any y outside 0..getMaxScrollY instead of clamping it, so a drag past
        // either end leaves the view where it last was.
        scrollTo(0, scrollStartY - (int) deltaY);
    }

    /**
     * Gives the top of page pageIndex in content coordinates by adding the heights of the pages
     * before it, skipping null gaps; an index past the end is clamped to the list size. With pages
     * [800 px, null, 800 px], index 2 gives 800.
     */
    private int heightOfPages(int pageIndex) {
        int result = 0;
        if (pages.size() != 0) {
            pageIndex = pageIndex > pages.size() ? pages.size() : pageIndex;

            for (int i = 0; i < pageIndex; i += 1) {
                PageHolder ph = pages.get(i);
                if (ph != null) {
                    result += ph.getHeight();
                }
            }
        }
        return result;
    }

    /**
     * Marks the page active and animates so its top lines up with the top of the view.
     */
    private void scrollToPage(int pageIndex) {
        activePage = pageIndex;
        smoothScrollToY(heightOfPages(pageIndex));
    }

    /**
     * Starts the HandlerThread for a slot the first time it is asked for; getLooper blocks until
     * that thread's looper is ready. The thread keeps running until quitWorkers.
     */
    private Looper getWorkLooper(int pageIndex) {
        int feedbackIndex = pageIndex % workLoopers.length;
        Looper workerLooper = workLoopers[feedbackIndex];
        if (workerLooper == null) {
            String name = "WorkLopper#" + feedbackIndex;
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            workerLooper = workLoopers[feedbackIndex] =
                    thread.getLooper();
        }
        return workerLooper;
    }

    /**
     * Runs on the UI thread through drainStep. A type-0 event, which PageHolder draws as a line,
     * goes to its page and creates the page if needed; a type-1 event only moves the pen. Each
     * page touched is invalidated once, after the queue is empty.
     */
    final void drainEvents() {
        DrawEvent wrapper;
        PageHolder pageHolder;
        /**
         * 本轮涉及的页面，最后统一刷新
         */
        HashMap<PageHolder, Integer> pageMap = new HashMap<PageHolder, Integer>();

        // poll does not block, so the loop ends as soon as the queue is empty.
        while ((wrapper = pendingEvents.poll()) != null) {
            int pageIndex = wrapper.page;
            if (wrapper.type == 0) {
                pageHolder = null;
                if (pageIndex < pages.size()) {
                    pageHolder = pages.get(pageIndex);
                }
                if (pageHolder == null) {
                    // addPage also scrolls to the new page. It can fail, for example on
                    // OutOfMemoryError, and leave the slot null; the event is then skipped.
                    addPage(pageIndex);
                    if (pages != null && pageIndex < pages.size()) {
                        pageHolder = pages.get(pageIndex);
                    }
                    if (null == pageHolder) {
                        continue;
                    }
                } else {
                    // An event on an existing page that is not the active one brings that page
                    // into view.
                    if (activePage != pageIndex) {
                        scrollToPage(pageIndex);
                    }
                }
                // The map's keys remove duplicates, so a page hit by many events is invalidated
                // only once per drain.
                pageMap.put(pageHolder, pageIndex);
                pageHolder.drawEvent(wrapper);
                penX = wrapper.endX;
                // For example, an event on page 1 below an 800 px page 0 with endY 50 gives penY
                // 850.
                penY = heightOfPages(pageIndex)
                        + wrapper.endY;
            } else if (wrapper.type == 1) { // 此类型显示不需要再处理
                penX = wrapper.endX;
                penY = heightOfPages(pageIndex)
                        + wrapper.endY;
                // A type-1 event is recycled here because no page consumes it.
                wrapper.recycle();
            }
        }
        for (Map.Entry<PageHolder, Integer> entry : pageMap.entrySet()) {
            entry.getKey().invalidate();
        }
    }

    /**
     * Starts a 2000 ms animation from the scroller's current y to the target, with no horizontal
     * movement. Removing any posted scrollStep first keeps only one stepping chain running.
     */
    private void smoothScrollToY(int y) {
        final Scroller scroller = this.scroller;

        int dy = y - scroller.getCurrY();
        scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(),
                0, dy, 2000);
        handler.removeCallbacks(scrollStep);
        handler.post(scrollStep);
    }

    /**
     * Total height of all pages minus the view height, floored at 0. Two 800 px pages in an 800 px
     * view give 800; one page gives 0.
     */
    final int getMaxScrollY() {
        int maxY = 0;
        for (int i = 0; i < pages.size(); i += 1) {
            PageHolder page = pages.get(i);
            if (page != null) {
                maxY += page.getHeight();
            }
        }

        maxY -= getHeight();
        return maxY >= 0 ? maxY : 0;
    }

    @Override
    public int getPlayState() {
        return 0;
    }

    /**
     * The event is queued unless an equal one is already waiting, and drainStep is then posted to
     * run on the UI thread. The return value is always 0.
     */
    @Override
    public int onEvent(DrawEvent e) {
        int id = 0;
        if (!pendingEvents.contains(e)) {
            pendingEvents.offer(e);
            removeCallbacks(drainStep);
            post(drainStep);
        }
        return id;
    }

    /**
     * Needs a laid-out view, because the bitmap takes getWidth and getHeight and createBitmap
     * requires both to be positive. The method clears the bitmap to white, wraps it in a
     * PageHolder, inserts it at the matching place in pages and among the children, and scrolls to
     * it.
     */
    public void addPage(int pageIndex) {
        LiveLog.e("enter add page: " + pageIndex);
        Bitmap pageBitmap = null;
        try {
            pageBitmap = Bitmap.createBitmap(getBoardWidth(),
                    getBoardHeight(), Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError E) {
            E.printStackTrace();
            LiveLog.e("OutOfMemoryError RGB_565 ");
        }

        if (null == pageBitmap) {
            LiveLog.e("add page: " + pageIndex + " faile!!!!!!!   bmp is null");
            return;
        }
        // RGB_565 uses 2 bytes per pixel, so a 1080 × 1920 page logs 4,147,200 bytes.
        LiveLog.e("add page: " + pageIndex + ", memoryUsage: "
                + pageBitmap.getRowBytes() * pageBitmap.getHeight());
        pageCanvas.setBitmap(pageBitmap);
        pageCanvas.drawColor(Color.WHITE);

        /*
         * API level 11 起才支持 setBitmap(null), 用来解除画布对位图的引用.
         */
        if (ToastUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            // Releases the shared canvas's reference to the page bitmap once it has been cleared.
            pageCanvas.setBitmap(null);
        }

        PageHolder holder = new PageHolder(getContext(), pageBitmap,
                pageIndex, getWorkLooper(pageIndex), pageSource);
        FrameLayout.LayoutParams lp = generateDefaultLayoutParams();
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        // When filling a null gap, the child index is the number of non-null pages before it.
        // Filling index 1 in [A, null, C] inserts the view at child 1, between A and C.
        if (pageIndex < pages.size()) {
            if (pages.get(pageIndex) == null) {
                LiveLog.e("set gap with at: " + pageIndex);
                int childIndex = 0;
                for (int i = 0; i < pageIndex; i += 1) {
                    if (pages.get(i) != null) {
                        childIndex += 1;
                    }
                }
                pages.set(pageIndex, holder);
                addView(holder, childIndex, lp);
            } else {
                // The slot already holds a page, so the new holder is never added.
                LiveLog.e(TAG, "addPage: index at " +
                        pageIndex + " already has a item");
            }
        } else {
            // Pads with nulls so the holder ends up at pages[pageIndex]. From size 1 and index 3,
            // two nulls are added and the holder goes in at 3.
            while (pages.size() < pageIndex) {
                pages.add(null);
                LiveLog.e("fill gap with null: after size: " + pages.size());
            }
            LiveLog.e("add holder, before size : " + pages.size());
            pages.add(holder);
            addView(holder, lp);
        }
        scrollToPage(pageIndex);
    }

    /**
     * Starts a fresh board: forgets all pages and child views, moves the pen to the origin, and
     * creates page 0, which needs the view to be laid out.
     */
    public void setBoardId(String boardId) {
        activePage = -1;
        pages.clear();
        removeAllViews();

        this.boardId = boardId;
        penX = 0;
        penY = 0;
        addPage(0);
    }

    @Override
    public void start() {
        // 画板不需要处理
    }

    @Override
    public void stop() {
        // 画板不需要处理
    }

    /**
     * Quits each started looper but leaves it in its slot, so call this only once the view is
     * finished.
     */
    public void quitWorkers() {
        for (int i = 0; i < workLoopers.length; i += 1) {
            Looper looper = workLoopers[i];
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /**
     * The icon is drawn after the children so it sits on top, with its bottom-left corner at the
     * pen point. The canvas is already offset by the scroll, so the content-coordinate penY lines
     * up with the page.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawBitmap(penIcon,
                penX,
                penY - penIcon.getHeight(), strokePaint);
    }

    /**
     * The board has the view's own size, so every page is exactly one screen tall.
     */
    @Override
    public int getBoardHeight() {
        return getHeight();
    }

    @Override
    public int getBoardWidth() {
        return getWidth();
    }

    /**
     * 获取图片
     *
     * @return
     */
    public List<String> getDrawBitmaps() {
        // getFilePath writes each page to its PNG file and drops its bitmap from memory, so the
        // pages draw nothing until their bitmaps are loaded again. Null gaps are skipped.
        List<String> list = null;
        if (pages != null) {
            list = new ArrayList<String>();
            for (PageHolder holder : pages) {
                if (holder != null) {
                    list.add(holder.getFilePath());
                }
            }

        }
        return list;
    }

    /**
     * Ignores FrameLayout gravity and stacks the children, each given the full width and the full
     * view height. In an 800 px view, three pages get tops 0, 800 and 1600.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // layout children vertically
        int count = getChildCount();
        int top = 0;
        for (int i = 0; i < count; i += 1) {
            final View child = getChildAt(i);
            child.layout(0, top, r - l, top + b - t);
            top += child.getHeight();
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

    /**
     * Always consumes the event. ACTION_DOWN stops any running scroll and records the start;
     * ACTION_MOVE drags; ACTION_UP flings if the release is fast enough and otherwise reports a
     * click for a short, still press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapCandidate = true;
                scrollStartY = getScrollY();
                pressTime = SystemClock.elapsedRealtime();
                scroller.forceFinished(true);
                touchDown.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per 500 ms and capped at the scaled maximum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(500, maxFlingVelocity);

                float vY = velocityTracker.getYVelocity();
                float absVY = Math.abs(vY);

                if (absVY > minFlingVelocity) {
                    // The sign is flipped so that an upward swipe, which has negative velocity,
                    // scrolls the content down; the fling is bounded to 0..getMaxScrollY.
                    scroller.fling(0, getScrollY(), 0, (int) -vY, 0, 0, 0,
                            getMaxScrollY());
                    handler.removeCallbacks(scrollStep);
                    handler.post(scrollStep);
                } else if (tapCandidate &&
                        (SystemClock.elapsedRealtime() - pressTime) < tapTimeout
                        && clickListener != null) {
                    clickListener.onClick(this);
                }
                // The tracker is given back at ACTION_UP, and the next ACTION_DOWN obtains a new
                // one.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_MOVE:
                scrollByDrag(event);
                break;
        }
        return true;
    }

    /**
     * A y outside 0..getMaxScrollY is ignored completely. After a valid scroll, each child except
     * the one at activePage shows its loading indicator if it overlaps the visible band and hides
     * it otherwise.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (y > getMaxScrollY() || y < 0) {
            return;
        }
        super.scrollTo(x, y);
        int count = getChildCount();
        int top;
        int bottom;
        for (int i = 0; i < count; i += 1) {
            // The cast depends on every child being a PageHolder; addPage is the only place here
            // that adds children.
            PageHolder child = (PageHolder) getChildAt(i);
            if (activePage != i) {
                top = child.getTop() - y;
                bottom = child.getBottom() - y;

                if (top > getBottom() || bottom < 0) { // 完全不可见
                    child.hideLoading();
                } else { // 可见
                    child.showLoading();
                }
            }
        }
    }

    /**
     * The listener is kept here instead of being passed to View, so clicks come only from the tap
     * check in onTouchEvent.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * One page. It draws its bitmap under a centred loading indicator and a footer showing its
     * page number. The bitmap can be written to a PNG file and set to null; while it is null,
     * incoming events are queued and are drawn later by drainPending. The bitmap field is volatile
     * because evicting and loading may run on the worker thread.
     */
    static class PageHolder extends FrameLayout {
        public interface PageSource {
            /**
             * 页面位图的存储文件
             *
             * @param pageIndex
             *            at which page
             * @return
             */
            File getPageFile(int pageIndex);

            /**
             * 画线用的画笔
             *
             * @return
             */
            Paint getPaint();
        }

        BeatLoadingView loadingView;
        private final int pageIndex;
        private BitmapFactory.Options decodeOptions;
        private Canvas bitmapCanvas;
        private volatile Bitmap bitmap;
        private Paint paint;
        private File file;
        private final int MSG_SHOW_LOADING = 1;
        private final int MSG_HIDE_LOADING = 2;
        /**
         * Bound to the worker looper given to the constructor. Show and hide requests go through
         * it as MSG_SHOW_LOADING and MSG_HIDE_LOADING.
         */
        private Handler uiHandler;

        /**
         * Unbounded, and separate from the outer view's queue. It keeps the events that arrive
         * while the bitmap is absent, in arrival order.
         */
        private Queue<DrawEvent> pendingEvents = new LinkedList<DrawEvent>();

        /**
         * The decode options make a reloaded bitmap mutable RGB_565 where the platform allows, the
         * same format addPage creates. The backing file is fixed per page from src.
         */
        @SuppressLint("NewApi")
        public PageHolder(Context context, Bitmap bitmap, int pageIndex,
                          Looper workLooper, PageSource src) {
            super(context);

            this.bitmapCanvas = new Canvas();
            decodeOptions = new BitmapFactory.Options();
            this.bitmap = bitmap;
            this.pageIndex = pageIndex;
            file = src.getPageFile(this.pageIndex);
            if (ToastUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                decodeOptions.inMutable = true;
            }
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            this.paint = src.getPaint();
            initHandler(workLooper);
            buildChildViews();
        }

        private void initHandler(Looper workLooper) {
            uiHandler = new PageWorkHandler(this, workLooper);
        }

        /**
         * The loading indicator starts INVISIBLE and centred. The footer label is 1-based, so page
         * index 0 shows 1, and its text and divider use the setting_item_line colour.
         */
        private void buildChildViews() {
            BeatLoadingView loadingView = new BeatLoadingView(getContext());
            FrameLayout.LayoutParams params = generateDefaultLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            this.loadingView = loadingView;
            this.loadingView.setVisibility(View.INVISIBLE);
            addView(loadingView, params);

            View frameLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_screendraw_footer, null);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            TextView textView = (TextView)frameLayout.findViewById(R.id.screen_draw_footer_page);
            View view = frameLayout.findViewById(R.id.screen_draw_footer_line);
            int index = pageIndex + 1;
            textView.setText("第"+index+"页");
            textView.setTextColor(getContext().getResources().getColor(R.color.setting_item_line));
            view.setBackgroundColor(getContext().getResources().getColor(R.color.setting_item_line));

            addView(frameLayout, params2);

        }

        /**
         * Draws the queued events onto the bitmap in order, skipping events for other pages.
         * Type-1 events are recycled without drawing. Nothing happens while the bitmap is null.
         */
        final void drainPending() {
            if (bitmap != null) {
                bitmapCanvas.setBitmap(bitmap);
                DrawEvent wrapper;
                while ((wrapper = pendingEvents.poll()) != null) {
                    if (wrapper.page != pageIndex) {
                        continue;
                    } else if (wrapper.type == 0) {
                        paint.setColor(wrapper.color);
                        bitmapCanvas.drawLine(wrapper.startX, wrapper.startY, wrapper.endX,
                                wrapper.endY, paint);
                    } else if (wrapper.type == 1) {
                    }
                    wrapper.recycle();
                }
                /**
                 * API level 11 起才支持 setBitmap(null), 用来解除画布对位图的引用.
                 */
                if (ToastUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    // Releases the canvas's reference so an evicted bitmap is not kept alive by
                    // it.
                    bitmapCanvas.setBitmap(null);
                }
            }
        }

        /**
         * Decodes the file only when no bitmap is in memory. An immutable result is copied into a
         * mutable RGB_565 bitmap so the canvas can draw on it. If the file is missing or cannot be
         * decoded, decodeFile returns null and the resulting exception is logged, and
         * PageLoadedRunnable is not posted.
         */
        final void loadBitmap() {
            Bitmap bmp = null;
            try {
                if (null == bitmap) {
                    bmp = BitmapFactory.decodeFile(file.getPath(),
                            decodeOptions);
                    if (bmp.isMutable()) {
                        bitmap = bmp;
                    } else {
                        LiveLog.e("PenTrackHolder", "loadBitmap: bmp.isMutable() false, Make it mutable by copy");
                        bitmap = bmp.copy(Bitmap.Config.RGB_565, true);
                        bmp.recycle();
                        bmp = null;
                    }
                }
                post(new PageLoadedRunnable(this));
            } catch (OutOfMemoryError E) {
                LiveLog.e("PenTrackHolder", "loadBitmap error: " + E + ", at: "
                        + pageIndex);
            } catch (Exception E) {
                LiveLog.e("PenTrackHolder", "loadBitmap exception: " + E
                        + ", at: " + pageIndex);
            } finally {
                ToastUtil.closeQuietly(null);
            }
        }

        /**
         * The field is cleared first so that drawEvent starts queuing, and a failed write puts the
         * bitmap back. PNG is lossless, so the quality of 100 has no effect. postInvalidate is used
         * because this may run off the UI thread.
         */
        final void evictBitmap() {
            FileOutputStream out = null;
            Bitmap bmp = bitmap;
            bitmap = null;
            try {
                if (null != bmp) {
                    out = new FileOutputStream(file);
                    if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        bitmap = bmp;
                        return;
                    }
                    bmp.recycle();
                    bmp = null;
                    postInvalidate();
                }
            } catch (Exception E) {
                LiveLog.e("PenTrackHolder", "evict exception: " + E + ", at: "
                        + pageIndex);
                // bmp becomes null only after it is recycled, so a recycled bitmap is never put
                // back.
                if (null != bmp) {
                    bitmap = bmp;
                }
            } finally {
                ToastUtil.closeQuietly(out);
            }
        }

        /**
         * Each call first writes the bitmap to the file and drops it from memory.
         */
        public String getFilePath() {
            evictBitmap();
            return file.toString();
        }

        /**
         * Keeps events in order. With a bitmap and an empty queue, the line is drawn at once; with
         * events already queued, the new one is appended and the whole queue is drained. Without a
         * bitmap, the event is queued and the loading indicator is shown.
         */
        public void drawEvent(DrawEvent event) {
            if (bitmap != null) {
                if (pendingEvents.size() == 0) {
                    bitmapCanvas.setBitmap(bitmap);
                    if (event.page != pageIndex) {
                        return;
                    } else if (event.type == 0) {
                        paint.setColor(event.color);
                        bitmapCanvas.drawLine(event.startX, event.startY, event.endX,
                                event.endY, paint);
                    } else if (event.type == 1) {
                    }
                    event.recycle();
                    /**
                     * API level 11 起才支持 setBitmap(null), 用来解除画布对位图的引用.
                     */
                    if (ToastUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                        bitmapCanvas.setBitmap(null);
                    }
                } else { // 等待中的各种事件
                    pendingEvents.offer(event);
                    drainPending();
                }
            } else {
                pendingEvents.offer(event);
                showLoading();
            }
        }

        /**
         * Removing both pending message types first means only the latest show or hide request is
         * delivered.
         */
        public void showLoading() {
            uiHandler.removeMessages(MSG_SHOW_LOADING);
            uiHandler.removeMessages(MSG_HIDE_LOADING);
            uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
            if (!loadingView.isLoadingVisible()) {
                loadingView.showLoading();
            }
        }

        /**
         * Also releases the canvas's bitmap reference before the hide message is sent.
         */
        public void hideLoading() {
            uiHandler.removeMessages(MSG_SHOW_LOADING);
            uiHandler.removeMessages(MSG_HIDE_LOADING);
            if (ToastUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                bitmapCanvas.setBitmap(null);
            }
            uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        }

        /**
         * The bitmap is drawn unscaled at the origin, and the loading view and footer are drawn
         * over it. While the page is evicted, only the child views are drawn.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            super.dispatchDraw(canvas);
        }

        /**
         * Returning false passes every touch up to ScreenDrawView, which handles scrolling and
         * taps.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }
}
