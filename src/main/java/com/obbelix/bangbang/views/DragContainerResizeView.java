/*
 * Stacks a resizable pair of views above an optional fixed middle view. An inner vertical layout
 * holds a top view, a DragHandleView and a bottom view that fills the remaining space, and this
 * inner layout sits above the middle view. Movement reported by the handle through onDragMoved
 * grows the top view by the vertical distance and shrinks the bottom view by the same amount,
 * capped at half of the measured height, and resizes a FeedImageOverlay inside the top view to
 * match. setDragTopViewSize sets the top height from a width/height pair scaled to this view's
 * width, and a DragRecordHandler is notified once.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.AppAttrs;

/**
 * 此view支持子View任意时刻的伸缩操作;view就是把上下两个布局以一个可拖动的view链接起来进行显示的容器.
 *
 */
@SuppressLint({"NewApi", "WrongCall"})
public class DragContainerResizeView extends LinearLayout implements DragHandleView.DragListener {
    private static final String TAG = DragContainerResizeView.class.getSimpleName();
    //当前View的宽度
    private int width = 0;

    //当前View的高度
    private int height = 0;

    //表示最大的长度设置为占屏幕长度的比例
    private final float maxRatio = 0.5F;

    private View topView;
    private View middleView;
    private View bottomView;
    private DragHandleView dragView;

    private View containerLayout;

    // Set by the first onDragMoved call with actionUp true, so onDragStarted fires at most once
    // per view.
    private boolean recorded = false;

    // Resource id of a FeedImageOverlay inside the top view, or -1 for none; filled in by
    // buildLayout.
    private int overlayId;

    public DragContainerResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DragContainerResizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /*
    * 构建上面的布局容器:使用DragHandleView分隔成两个部分(top,bottom)
    */
    private View buildLayout(AttributeSet attrs) {

        // Returns the cached layout so a repeat call neither inflates nor adds a second set of
        // children.
        if (containerLayout != null) {
            return containerLayout;
        }

        Context context = getContext();

        // Attributes are read by index from the DragContainerResizeView styleable; -1 marks an
        // absent layout or id, and the defaults of 400 and 200 are pixels.
        TypedArray attr = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.DragContainerResizeView);
        int topHeight = attr.getDimensionPixelSize(6, 400);
        int dragHeight = attr.getDimensionPixelSize(7, 200);
        int dragId = attr.getResourceId(2, -1);
        int topId = attr.getResourceId(0, -1);
        int bottomId = attr.getResourceId(5, -1);
        overlayId = attr.getResourceId(1, -1);

        //布局
        LinearLayout layout = new LinearLayout(context);
        this.containerLayout = layout;
        layout.setOrientation(LinearLayout.VERTICAL);

        if (topId != -1) {
            topView = LayoutInflater.from(context).inflate(topId, null);
        } else {
            topView = new LinearLayout(context);
        }
        // The top view gets a fixed height that onDragMoved later rewrites, while the bottom view
        // takes the remaining space through weight 1.
        layout.addView(topView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, topHeight));

        // The handle reports its movement back to onDragMoved through this listener.
        dragView = new DragHandleView(context, dragId);
        dragView.setDragListener(this);
        layout.addView(dragView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, dragHeight));

        if (bottomId != -1) {
            bottomView = LayoutInflater.from(context).inflate(bottomId, null);
        } else {
            bottomView = new LinearLayout(context);
        }
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.weight = 1;
        layout.addView(bottomView, 2, bottomParams);

        attr.recycle();
        return layout;
    }

    /**
     * 更新 overlay
     */
    private void updateOverlay(int top_width, int top_height) {
        if (overlayId != -1) {
            // When overlayId is set, the top layout must contain a FeedImageOverlay with that id,
            // because the lookup result is cast and used directly.
            FeedImageOverlay overlayView = (FeedImageOverlay) topView.findViewById(overlayId);
            overlayView.updateSize(top_width, top_height);
        }
    }

    /**
     * top布局的height监测
     */
    public int clampHeight(int height) {
        // Before the first measure pass height is 0, so the screen height is used; this also gives
        // onDragMoved a non-zero limit when it is called from setDragTopViewSize.
        if (this.height <= 0) {
            this.height = ScreenUtil.getScreenHeight(getContext());
        }

        // Example: a height of 1920 gives a max of 960, so 1200 is returned as 960 and 700 is
        // returned unchanged.
        int max = (int) (this.height * maxRatio);

        if (height >= max) {
            return max;
        }

        return height;
    }

    @Override
    public void onDragMoved(int distanceX, int distanceY, boolean actionUp) {
        // Only a call with actionUp true triggers the record callback; setDragTopViewSize passes
        // false.
        if (actionUp && !recorded) {
            recorded = true;
            if (dragRecordHandler != null) {
                dragRecordHandler.onDragStarted();
            }
        }
        // Top and bottom change by the same amount, so their sum stays the same. Example: top 400,
        // bottom 800 and distanceY 100 give 500 and 700.
        int newHeight = topView.getHeight() + distanceY;
        int bottomViewHeight = bottomView.getHeight() - distanceY;
        //如果大于最大值;则不调整
        if (newHeight < 0 || bottomViewHeight < 0
            || newHeight > height * maxRatio) {
            // An out-of-range move is dropped whole rather than clamped, so a move that would pass
            // a limit leaves both sizes unchanged.
            return;
        }
        ViewGroup.LayoutParams topParams = topView.getLayoutParams();
        topParams.height = newHeight;
        topView.setLayoutParams(topParams);

        ViewGroup.LayoutParams bottomParams = bottomView.getLayoutParams();
        bottomParams.height = bottomViewHeight;
        bottomView.setLayoutParams(bottomParams);

        updateOverlay(topView.getWidth(), newHeight);
    }

    public void init(Context context, AttributeSet attrs) {
        //1.添加布局
        setOrientation(VERTICAL);
        TypedArray attr = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.DragContainerResizeView);
        int midId = attr.getResourceId(3, -1);
        int midHeight = attr.getDimensionPixelSize(4, LayoutParams.WRAP_CONTENT);
        // buildLayout reads the same styleable again for the top, handle, bottom and overlay
        // settings.
        View layout = buildLayout(attrs);
        // Zero height with weight 1 lets the inner layout take all the space the middle view
        // leaves.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        addView(layout, lp);

        // The middle view is added after the inner layout, so it sits below the bottom view and
        // outside the draggable area.
        if (midId != -1) {
            middleView = View.inflate(getContext(), midId, null);
            addView(middleView, new LayoutParams(LayoutParams.MATCH_PARENT, midHeight));
        }
        attr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        // The size from the spec becomes the base for the half-height limit in onDragMoved and
        // clampHeight.
        this.height = MeasureSpec.getSize(heightMeasureSpec);
    }

    public DragRecordHandler dragRecordHandler;

    public interface DragRecordHandler {
        void onDragStarted();
    }

    //设置拖拽信息记录回调
    public void setDragRecordHandler(DragRecordHandler recordHandler) {
        this.dragRecordHandler = recordHandler;
    }


    //设置topView的尺寸
    public void setDragTopViewSize(int sizes[]) {
        //适配宽度
        if (width == 0) {
            // Falls back to the screen width before this view has been measured.
            width = ScreenUtil.getScreenWidth(getContext());
        }

        if (width != 0 && sizes != null && sizes.length == 2 && sizes[0] > 0 && sizes[1] > 0) {
            // Example: sizes {1080, 720} with a width of 1080 give a ratio of 1.5 and a realHeight
            // of 720, which clampHeight then caps at half the height.
            float ratio = sizes[0] / (float) sizes[1];
            int realHeight = (int) (width / ratio);
            ViewGroup.LayoutParams lp = topView.getLayoutParams();
            int topHeight = clampHeight(realHeight);
            // Before the top view is laid out its params are set directly; afterwards the
            // difference from the params height goes through onDragMoved, so the bottom view
            // changes by the opposite amount and the limit applies.
            if (topView.getHeight() == 0) {
                lp.height = topHeight;
                topView.setLayoutParams(lp);
                updateOverlay(width, topHeight);
            } else {
                onDragMoved(0, topHeight - lp.height, false);
            }
        }//if
        invalidate();
    }

    public void setDragViewVisibility(int visibility) {
        dragView.setVisibility(visibility);
    }
}
