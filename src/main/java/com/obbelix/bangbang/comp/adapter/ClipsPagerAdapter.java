/*
 * Backs the two-page pager of the composition collection. The fragments are handed in by the
 * caller and served in list order, and each page's title comes from a fixed array at the same
 * position.
 */
package com.obbelix.bangbang.comp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obbelix.bangbang.base.BaseFragment;

import java.util.List;

/**
 * The two pages of the composition collection: the compositions, then the paragraphs.
 */
public class ClipsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by page position in getPageTitle, so the fragments list must keep the same order:
     * compositions at position 0, paragraphs at position 1.
     */
    private static final String[] TITLES = {"精选作文", "精彩片段"};

    private final List<BaseFragment> fragments;

    public ClipsPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
