/*
 * Splits its height between the first child, above a horizontal offset, and the second child,
 * below it, and animates that offset between two ratios. onMeasure fixes the closed and open
 * offsets from the first non-zero measured height and sizes the two children on either side of
 * currentOffset, and onLayout places them there. toggle, open and close start a 250 ms Scroller
 * from currentOffset. run, posted to the view's message queue, copies the Scroller's position into
 * currentOffset and requests layout on every pass until the Scroller finishes.
 */
package com.obbelix.bangbang.exercise.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.obbelix.bangbang.AppStyleables;

/**
 * <p>
 * 分割抽屉容器
 * </p>
 * <ul>
 * <li>使用时，在标签中添加两个子视图</li>
 * <li>第一个子视图为上部容器，第二个子视图为下方容器</li>
 * <li>调用toggle方法时切换分割位置</li>
 * <li>初始时第一个子视图的大小由{@code closedRatio}决定</li>
 * <li>切换后第一个子视图的大小由{@code openRatio}决定</li>
 * </ul>
 *
 */
public class SplitDrawerLayout extends FrameLayout implements Runnable {

    /**
     * 用于动画过程实现
     */
    private Scroller scroller;

    /**
     * 关闭状态第一个container器的偏移量
     */
    private int closedOffset = -1;

    /**
     * 打开状态第一个container器的偏移量
     */
    private int openOffset = -1;

    /**
     * 当前偏移量
     */
    private int currentOffset = -1;

    /**
     * 关闭时的布局比例
     */
    private float closedRatio = 0.5f;

    /**
     * 打开时的布局比例
     */
    private float openRatio = 0.2f;

    /**
     * 切换状态标记
     */
    private boolean opened = true;


    public SplitDrawerLayout(Context context) {
        super(context);
        readAttributes(null);
    }

    public SplitDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SplitDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * 读取布局属性
     *
     * @param attrs 待获取的属性集
     */
    private void readAttributes(AttributeSet attrs) {
        // 初始化动画效果
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    AppStyleables.Styleable.SplitDrawerLayout);
            // Indices 0 and 1 of the SplitDrawerLayout styleable array hold the closed and open
            // ratios. Offsets are computed as height × (1 − ratio), so each ratio is the share of
            // height left to the second child.
            closedRatio = ta.getFloat(0, 0.5f);
            openRatio = ta.getFloat(1, 0.2f);
            ta.recycle();
        }
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * 当前状态切换
     *
     * @return 动画未在进行中并且已切换时返回true
     */
    public boolean toggle() {
        // Toggling is refused while an animation runs, so a second call mid-animation returns
        // false and changes nothing.
        if (scroller.isFinished()) {
            if (opened) {
                open();
            } else {
                close();
            }
            opened = !opened;
            return true;
        }
        return false;
    }

    /**
     * 切换到打开状态，并启动状态切换动画
     */
    public void open() {
        // Before the first non-zero measure, currentOffset and openOffset are both -1, so the
        // scroll distance is 0.
        if (scroller.isFinished()) {
            // startScroll is given the distance to the target. On a height of 1200 with default
            // ratios, the closed offset is 600 and the open offset is 960, so starting from 600
            // moves 360 px.
            scroller.startScroll(0, currentOffset, 0, openOffset - currentOffset, 250);
            // The first step runs 10 ms later on the UI thread, and run then keeps reposting
            // itself.
            postDelayed(this, 10);
        }
    }

    /**
     * 切换到关闭状态并启动动画效果
     */
    public void close() {
        // Unlike open, close restarts the Scroller even during an animation, starting from
        // wherever currentOffset is.
        scroller.startScroll(0, currentOffset, 0, closedOffset - currentOffset, 250);
        postDelayed(this, 10);
    }

    @Override
    protected void onLayout(
            boolean arg0,
            int l,
            int t,
            int r,
            int b
    ) {
        // 重新布局子对象
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // 子视图的左边界均为0
            if (i == 1) {
                // The second child spans from currentOffset down to the bottom, and the first child
                // fills 0 to currentOffset.
                view.layout(0, currentOffset, view.getMeasuredWidth(),
                        b - t);
            } else {
                // Every child except index 1, including any third child, is laid out in the top
                // region from 0 to currentOffset.
                view.layout(0, 0, view.getMeasuredWidth(), currentOffset);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 布局分两个部分,分别进行测量
        int measuredHeight = this.getMeasuredHeight();
        // Returning while the height is 0 leaves the offsets at -1, so they are computed on the
        // first real measure.
        if (measuredHeight == 0) {
            //未进行测量
            return;
        }
        if (currentOffset == -1) {
            // 首次测量时按关闭比例计算偏移量
            currentOffset = (int) (measuredHeight * (1 - closedRatio));
        }
        // closedOffset takes the initial offset, so the view starts in the closed layout.
        if (openOffset == -1 && closedOffset == -1) {
            // 初始化打开和关闭状态的偏移量
            closedOffset = currentOffset;
            openOffset = (int) (measuredHeight * (1 - openRatio));
        }
        // 重新测量内部上下两个子对象
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == View.GONE) {
                // 视图不可见,直接略过
                continue;
            }
            if (i == 0) {
                // container器位于上方,高度为偏移量
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(currentOffset,
                        MeasureSpec.EXACTLY));
            } else if (i == 1) {
                // container器位于下方,绘制空间为偏移量以下的布局
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight - currentOffset,
                        MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public void run() {
        if (scroller.isFinished()) {
            // 动画已经结束
            return;
        }
        // computeScrollOffset advances the position by the elapsed time. On the final step it
        // lands on the target, and the next run sees isFinished and stops.
        scroller.computeScrollOffset();
        currentOffset = scroller.getCurrY();
        // 重新布局子对象
        requestLayout();
        // 重新触发线程
        post(this);
    }
}
