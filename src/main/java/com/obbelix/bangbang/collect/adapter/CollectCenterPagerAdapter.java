/*
 * Makes one detail page for each point in the shared list, passing the point to the page in its
 * arguments, and pages are counted from the list's current size. The owner of the list must call
 * notifyDataSetChanged after removing a point.
 */
package com.obbelix.bangbang.collect.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obbelix.bangbang.collect.ui.CollectCenterDetailPageFragment;
import com.obbelix.bangbang.comm.model.CollectCenterBean;

import java.util.List;

/**
 * One page per collected knowledge point; a removed point takes its page with it.
 */
public class CollectCenterPagerAdapter extends FragmentStatePagerAdapter {

    private final List<CollectCenterBean> points;

    public CollectCenterPagerAdapter(FragmentManager fm, List<CollectCenterBean> points) {
        super(fm);
        this.points = points;
    }

    @Override
    public Fragment getItem(int position) {
        CollectCenterDetailPageFragment page = new CollectCenterDetailPageFragment();
        Bundle args = new Bundle();
        // The page reads its point from its arguments, not from this adapter.
        args.putParcelable("content", points.get(position));
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as gone on each change, so all of them are rebuilt; a page built
        // for a removed point is never kept at a shifted index.
        return POSITION_NONE;
    }
}
