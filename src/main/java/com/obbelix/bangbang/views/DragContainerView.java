/*
 * Splits the view vertically into a top view, a DragHandleView and a bottom view that fills the
 * rest. The top and bottom views are resized together as the handle reports vertical movement to
 * onDragMoved. The top height is capped at half the measured height and, when one is set, at the
 * limit from setMaxTopHeight. setTopViewHeight and setTopViewSize reuse onDragMoved, so sizing
 * from code follows the same limits and keeps the bottom view in step. setDragEnabled blocks only
 * moves reported with actionUp true and hides a marker view inside the handle, and a
 * DragRecordHandler is notified once.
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
public class DragContainerView extends LinearLayout implements DragHandleView.DragListener {
    private static final String TAG = DragContainerView.class.getSimpleName();
    //当前View的宽度
    private int width = 0;

    //当前View的高度
    private int height = 0;

    //表示最大的长度设置为占屏幕长度的比例
    private final float dragRatio = 0.5F;

    // Resource id of a FeedImageOverlay inside the top view, or -1 for none; when set, the top
    // layout must contain that view, because it is cast and used directly.
    private int overlayId;

    // Id of a view inside the drag handle that setDragEnabled shows or hides; -1 when unset.
    private int bottomViewId;

    private View topView;
    private View bottomView;
    private View dragTarget;
    private DragHandleView dragView;
    private boolean recorded = false;
    // Checked only for calls with actionUp true, so setTopViewHeight and setTopViewSize still
    // resize while dragging is off.
    private boolean dragEnabled = true;

    //用来决定top布局的最大高度
    private int maxTopHeightLimit = 0;

    public DragContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DragContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 更新 overlay
     */
    private void updateOverlay(int top_width, int top_height) {
        if (overlayId != -1) {
            FeedImageOverlay overlayView = (FeedImageOverlay) topView.findViewById(overlayId);
            overlayView.updateSize(top_width, top_height);
        }
    }

    /**
     * top布局的height监测
     */
    public int clampTopHeight(int topHeight) {
        // The screen height is used until the first measure fills height, so getMaxTopHeight has a
        // non-zero base.
        if (this.height <= 0) {
            this.height = ScreenUtil.getScreenHeight(getContext());
        }

        int max = getMaxTopHeight();

        if (topHeight >= max) {
            return max;
        }

        return topHeight;
    }

    @Override
    public void onDragMoved(int distanceX, int distanceY, boolean actionUp) {
        if (actionUp && !dragEnabled) {
            return;
        }
        if (actionUp && !recorded) {
            recorded = true;
            if (dragRecordHandler != null) {
                dragRecordHandler.onDragStarted();
            }
        }
        // Top and bottom change by the same amount. Example: top 300, bottom 900 and distanceY -50
        // give 250 and 950.
        int newHeight = topView.getHeight() + distanceY;
        int bottomViewHeight = bottomView.getHeight() - distanceY;
        //如果大于最大值;则不调整
        if (newHeight < 0 || bottomViewHeight < 0
            || newHeight > getMaxTopHeight()) {
            // An out-of-range move is dropped whole rather than clamped.
            return;
        }
        ViewGroup.LayoutParams topParams = topView.getLayoutParams();
        topParams.height = newHeight;
        topView.setLayoutParams(topParams);

        ViewGroup.LayoutParams bottomParams = bottomView.getLayoutParams();
        bottomParams.height = bottomViewHeight;
        bottomView.setLayoutParams(bottomParams);

        updateOverlay(topView.getWidth(), newHeight);

        // After the new params are set, the three children are invalidated and onLayout is run
        // directly with the stored width and height.
        topView.invalidate();
        dragView.invalidate();
        bottomView.invalidate();
        onLayout(true, 0, 0, width, height);
    }

    public void init(Context context, AttributeSet attrs) {
        //1.添加布局
        setOrientation(VERTICAL);
        TypedArray attr = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.DragContainerView);
        // Attributes are read by index from the DragContainerView styleable; the top height
        // defaults to WRAP_CONTENT and the handle height defaults to 200 pixels.
        int topHeight = attr.getDimensionPixelSize(5, LayoutParams.WRAP_CONTENT);
        int dragHeight = attr.getDimensionPixelSize(6, 200);
        int dragId = attr.getResourceId(2, -1);
        int topId = attr.getResourceId(0, -1);
        int bottomId = attr.getResourceId(4, -1);
        overlayId = attr.getResourceId(1, -1);

        bottomViewId = attr.getResourceId(3, -1);
        // Recycled before the views are built, because only the values read above are needed after
        // this point.
        attr.recycle();

        if (topId != -1) {
            topView = LayoutInflater.from(context).inflate(topId, null);
        } else {
            topView = new LinearLayout(context);
        }
        addView(topView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, topHeight));

        dragView = new DragHandleView(context, dragId);
        dragView.setDragListener(this);
        addView(dragView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, dragHeight));

        // Looked up inside the handle right after it is created; it stays null when no view
        // matches, and setDragEnabled then changes only the flag.
        dragTarget = dragView.findViewById(bottomViewId);

        if (bottomId != -1) {
            bottomView = LayoutInflater.from(context).inflate(bottomId, null);
        } else {
            bottomView = new LinearLayout(context);
        }

        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.weight = 1;
        addView(bottomView, 2, bottomParams);
    }

    public int getBottomHeight() {
        // A measured size, so it is meaningful only after a measure pass.
        return bottomView.getMeasuredHeight();
    }

    public int getMaxTopHeight() {
        // Example: a height of 1600 gives 800; with a limit of 600 the result is 600, and a limit
        // of 0 adds no extra cap.
        int max = (int) (this.height * dragRatio);
        if (maxTopHeightLimit != 0) {
            max = Math.min(max, maxTopHeightLimit);
        }
        return max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        if (dragTarget != null) {
            // GONE rather than INVISIBLE, so the marker also gives up its space.
            dragTarget.setVisibility(dragEnabled ? View.VISIBLE : View.GONE);
        }
    }

    public DragRecordHandler dragRecordHandler;

    public interface DragRecordHandler {
        void onDragStarted();
    }

    //设置拖拽信息记录回调
    public void setDragRecordHandler(DragRecordHandler recordHandler) {
        this.dragRecordHandler = recordHandler;
    }

    public void setDragViewVisibility(int visibility) {
        dragView.setVisibility(visibility);
    }

    public void setMaxTopHeight(int maxTopheight) {
        // 0 removes the extra cap in getMaxTopHeight.
        this.maxTopHeightLimit = maxTopheight;
    }

    public void setTopLayoutVisibility(int visibility) {
        topView.setVisibility(visibility);
    }

    public void setTopViewHeight(int topHeight) {
        //适配宽度
        if (width == 0) {
            width = ScreenUtil.getScreenWidth(getContext());
        }

        if (width != 0 && topHeight > 0) {
            int newTopViewHeight = clampTopHeight(topHeight);
            // The difference is taken from the measured top height, and onDragMoved shrinks or
            // grows the bottom view by the opposite amount.
            onDragMoved(0, newTopViewHeight - topView.getMeasuredHeight(), false);
        }//if
        invalidate();
    }

    //设置topView的尺寸
    public void setTopViewSize(int sizes[]) {
        //适配宽度
        if (width == 0) {
            width = ScreenUtil.getScreenWidth(getContext());
        }

        if (width != 0 && sizes != null && sizes.length == 2 && sizes[0] > 0 && sizes[1] > 0) {
            float ratio = sizes[0] / (float) sizes[1];
            // Example: sizes {1080, 720} with a width of 1080 give a ratio of 1.5 and a height of
            // 720 before the clamp.
            int realHeight = (int) (width / ratio);
            onDragMoved(0, clampTopHeight(realHeight) - topView.getMeasuredHeight(), false);
        }//if
        invalidate();
    }

}
