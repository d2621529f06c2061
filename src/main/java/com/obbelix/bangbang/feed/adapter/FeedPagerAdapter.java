/*
 * Feeds a ViewPager with one FeedSearchResultView per FeedAnswer, cached in itemViews by page
 * position. instantiateItem reuses or creates the view for a position, registers it, binds the
 * answer with the source, subject, page and extra values, and adds its root view to the pager.
 * destroyItem unregisters the view, drops it from the map and detaches it. setPrimaryItem records
 * the page on screen for getCurrentView, and releaseViews unregisters every cached view.
 */
package com.obbelix.bangbang.feed.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.feed.ui.FeedSearchResultView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed答案
 */
public class FeedPagerAdapter extends PagerAdapter {

    private Context context;
    private List<FeedAnswer> answers;
    /**
     * Holds a view only between instantiateItem and destroyItem for its position.
     */
    private Map<Integer, FeedSearchResultView> itemViews = new HashMap<Integer, FeedSearchResultView>();
    private FeedSearchResultView currentView;

    public String sourceId;
    public String subjectId;
    public String pageId;
    public String extraInfo;

    public FeedPagerAdapter(Context context, List<FeedAnswer> answers, String sourceId, String subjectId, String pageId, String extraInfo) {
        this.context = context;
        this.answers = answers;

        this.sourceId = sourceId;
        this.subjectId = subjectId;
        this.pageId = pageId;
        this.extraInfo = extraInfo;
    }

    public FeedSearchResultView getCurrentView() {
        return currentView;
    }

    /**
     * Unregisters each cached view but leaves it in the map and in the pager.
     */
    public void releaseViews() {
        Log.d("kkkkkkkk", "onDestory");
        if (itemViews != null) {
            for (FeedSearchResultView view : itemViews.values()) {
                if (view != null) {
                    view.unregister2();
                }
            }
        }
    }

    /**
     * 销毁子View，把ItemView和子View从Map中移除
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (itemViews.containsKey(position)) {
            FeedSearchResultView view = itemViews.get(position);
            itemViews.remove(position);
            // Pairs with register2 in instantiateItem, so a page that scrolls back in is
            // registered again.
            view.unregister2();
            ((ViewPager) container).removeView(view.getView());
        }
    }

    @Override
    public int getCount() {
        return answers == null ? 0 : answers.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(position + 1);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        FeedAnswer answer = answers.get(position);
        FeedSearchResultView itemView = null;
        // A cached view is reused, but register2 and bind run in both branches, so the view always
        // shows the answer at this position.
        if (itemViews.containsKey(position)) {
            itemView = itemViews.get(position);
        } else {
            itemView = new FeedSearchResultView(context);
            itemViews.put(position, itemView);
        }
        itemView.register2();
        itemView.bind(position, this.sourceId, this.subjectId, answer, this.pageId, this.extraInfo);
        View view = itemView.getView();
        ((ViewPager) container).addView(view);
        // This root view is the key object that isViewFromObject compares by identity.
        return (view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = itemViews.get(position);
        Log.d("kkkkkkkk", "setPrimaryItem " + position + " mCurProxy --> " + currentView);
    }
}
