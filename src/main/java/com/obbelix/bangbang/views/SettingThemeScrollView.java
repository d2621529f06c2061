/*
 * A horizontal scroller that snaps to pages: on release, a drag longer than a quarter of its width
 * moves one page back or forward, and a shorter drag returns to the current page. Page offsets are
 * the left edges of the width-positive children of its single content ViewGroup, rebuilt on every
 * measure. The scroll target sits a quarter of SettingThemeThumbActivity.screenWidth to the left
 * of the page's edge, and half a screen when going back to the first page.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.obbelix.bangbang.activity.setting.SettingThemeThumbActivity;

import java.util.ArrayList;

/**
 * 支持滚动锁定的自定义ScrollView
 * 
 */
public class SettingThemeScrollView extends HorizontalScrollView {
    /**
     * 内容控件页数
     */
    private int pageCount = 0;
    private ViewGroup contentView = null;
    private int downX = 0;
    private int currentPage = 0;
    /**
     * Only children with a width above 0 are counted, so a page index can differ from a child
     * index.
     */
    private ArrayList<Integer> pageOffsets = new ArrayList<Integer>();

    public SettingThemeScrollView(Context context) {
        super(context);

        initScrollBar();
    }

    public SettingThemeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScrollBar();
    }

    public SettingThemeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initScrollBar();
    }

    /**
     * 初始化滚动设置
     */
    private void initScrollBar() {
        this.setHorizontalScrollBarEnabled(false);
    }

    /**
     * 滚动到当前页
     */
    private void scrollToCurrentPage() {
        // The guard handles offsets that are still empty before the first layout.
        if (currentPage < pageOffsets.size()) {
            smoothScrollTo(pageOffsets.get(currentPage) - SettingThemeThumbActivity.screenWidth / 4, 0);
        }
    }

    /**
     * 滚动到下一页
     */
    private void scrollToNextPage() {
        if (currentPage < (pageOffsets.size() - 1)) {
            currentPage++;
            smoothScrollTo(pageOffsets.get(currentPage) - SettingThemeThumbActivity.screenWidth / 4, 0);
        }
    }

    /**
     * 滚动到上一页
     */
    private void scrollToPrevPage() {
        if (currentPage > 0) {
            currentPage--;
            if (currentPage == 0) {
                // With screenWidth 1080, page 0 at left 0 targets -540, while a page at left 600
                // targets 600 - 270 = 330.
                smoothScrollTo(pageOffsets.get(currentPage) - SettingThemeThumbActivity.screenWidth / 2, 0);
            } else {
                smoothScrollTo(pageOffsets.get(currentPage) - SettingThemeThumbActivity.screenWidth / 4, 0);
            }
        }
    }

    /**
     * 更新页面坐标
     */
    public void updatePageOffsets() {
        pageOffsets.clear();
        // The single child of this scroll view has to be a ViewGroup for the cast.
        contentView = (ViewGroup) this.getChildAt(0);
        if (contentView != null) {
            // 获取页数
            pageCount = contentView.getChildCount();// 子View的个数

            for (int i = 0; i < pageCount; i++) {
                if (contentView.getChildAt(i).getWidth() > 0) {
                    pageOffsets.add(contentView.getChildAt(i).getLeft());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measure runs before layout, so widths and left edges come from the previous layout, and
        // on the very first pass the list can be empty.
        this.updatePageOffsets();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a width of 1000, a 300 px drag to the left goes to the next page, and a 200
                // px drag snaps back.
                if ((Math.abs(event.getX() - downX)) > (this.getWidth() / 4)) {
                    if ((event.getX() - downX) > 0) {
                        this.scrollToPrevPage();
                    } else {
                        this.scrollToNextPage();
                    }
                } else {
                    this.scrollToCurrentPage();
                }
                // super is not called on release, so the base class starts no fling and the snap
                // scroll is the only motion.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
