/*
 * Makes one page for each collected question in the shared list. Every page gets the whole list,
 * its own index in it and the same callback, and pages are counted from the list's current size.
 * After a question is removed, notifyDataSetChanged makes the pager rebuild all pages.
 */
package com.obbelix.bangbang.collect.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obbelix.bangbang.collect.ui.CollectDetailPageFragment;
import com.obbelix.bangbang.comm.model.FeedCollect;

import java.util.ArrayList;

/**
 * One page per collected question; a removed question takes its page with it.
 */
public class CollectDetailPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<FeedCollect> collectList;
    private final int collectIndex;
    private final CollectDetailPageFragment.PageCallback callback;

    public CollectDetailPagerAdapter(FragmentManager fm, ArrayList<FeedCollect> collectList,
                                     int collectIndex, CollectDetailPageFragment.PageCallback callback) {
        super(fm);
        this.collectList = collectList;
        this.collectIndex = collectIndex;
        this.callback = callback;
    }

    @Override
    public Fragment getItem(int position) {
        CollectDetailPageFragment page = new CollectDetailPageFragment();
        Bundle args = new Bundle();
        args.putInt("index", position);
        // Every page gets the same whole list and picks its question by index.
        args.putSerializable("data", collectList);
        // Every page gets the same collectIndex, whatever its own position.
        args.putInt("collectIndex", collectIndex);
        page.setArguments(args);
        // The callback is set on the fragment itself rather than put in its arguments.
        page.setListener(callback);
        return page;
    }

    @Override
    public int getCount() {
        return collectList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on each change, so no page is left showing a removed question.
        return POSITION_NONE;
    }
}
