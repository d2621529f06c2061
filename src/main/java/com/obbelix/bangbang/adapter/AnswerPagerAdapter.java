/*
 * Hands a ViewPager the fragments of the given list by position; the list is held as passed, so
 * the page count follows its size.
 */
package com.obbelix.bangbang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The answers of a search, one page each; the tabs above them are numbered from 1.
 */
public class AnswerPagerAdapter extends FragmentStatePagerAdapter {

    private final List<? extends Fragment> fragments;

    public AnswerPagerAdapter(FragmentManager manager, List<? extends Fragment> fragments) {
        super(manager);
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
        // Position 0 is titled "1" and position 4 is titled "5".
        return String.valueOf(position + 1);
    }
}
