/*
 * Base for the history list tabs, adding a remove popup that subclasses share. showPopupMenu
 * builds a popup over the pressed view and tags its remove button with the feed. onClick reads
 * that tag back, calls the subclass's deleteFeed, then closes the popup. dismissPopupMenu and
 * consumeBack report whether a back press was handled, while clearAll and isEmpty back the
 * parent's clear menu.
 */
package com.obbelix.bangbang.history.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.BaseFeed;
import com.obbelix.bangbang.history.adapter.HistoryFeedAdapter;
import com.obbelix.comm.ClickUtils;

import java.util.Comparator;

public abstract class HIstoryBaseListFragment extends BaseFragment implements View.OnClickListener {
    protected HistoryFeedAdapter adapter;
    /**
     * Ordering that subclasses pass to Collections.sort for their feed list.
     */
    protected Comparator<BaseFeed> comparator = new FeedDateComparator(this);
    private PopupWindow popupWindow;

    protected void showPopupMenu(View v, BaseFeed item) {
        // Closes any popup already open, so only one is shown and the field tracks the visible
        // one.
        dismissPopupMenu();
        View view = LayoutInflater.from(getFragmentContext()).inflate(R.layout.history_base_feed_list_fragment, null);
        TextView pop_all = (TextView) view
                .findViewById(R.id.pay_feed_item_popup_remove_tv);
        pop_all.setTag(item);
        pop_all.setOnClickListener(this);
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getFragmentContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popupWindow = new PopupWindow(view, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        int[] location = new int[2];
        location[0] = (v.getLeft() + v.getRight()) / 2;
        location[1] = v.getTop();
        // getLocationInWindow overwrites both entries with the top-left of v in its window, so
        // location[1] ends up as the anchor's top edge.
        v.getLocationInWindow(location);
        //设置弹窗动画
        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        //设置点击事件之外消失弹出框
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor
                ("#00000000")));

        // Places the popup above the anchor, overlapping it by 8 dp. For example, a top of 500 px,
        // a popup 120 px tall and density 3 give 500 - 120 + 24 = 404.
        int targetY = (int) (location[1] - view.getMeasuredHeight() + 8 *
                metric.density);
        Rect r = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame
                (r);

        // 防止菜单超出屏幕上边界
        if (targetY < r.top) {
            // Clamps to the visible frame's top. A computed -10 with a frame top of 72 becomes 72.
            targetY = r.top;
        }

        // X centers the popup across the display width: a 1080 px screen and a 300 px popup give
        // 390.
        popupWindow.showAtLocation(v.getRootView(), Gravity.NO_GRAVITY,
                width / 2 - view.getMeasuredWidth() / 2, targetY);
    }

    /**
     * 根据id删除feed
     * @param fid
     */
    protected abstract void deleteFeed(String fid);

    /**
     * 关闭pop
     */
    public boolean dismissPopupMenu() {
        boolean dismissed = false;
        // Returns true only when a showing popup was closed, which lets a back press be consumed
        // instead of leaving the page.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            dismissed = true;
        }
        return dismissed;
    }

    /**
     * 清空所有
     */
    public abstract void clearAll();

    public abstract boolean isEmpty();

    public boolean consumeBack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are ignored, so a double tap deletes once.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.pay_feed_item_popup_remove_tv:
                // The tag was set to the feed in showPopupMenu.
                BaseFeed itemGroup = (BaseFeed) (v.getTag());
                deleteFeed(itemGroup.getFid());
                dismissPopupMenu();
                break;
        }

    }

}
