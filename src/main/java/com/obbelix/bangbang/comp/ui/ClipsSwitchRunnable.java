package com.obbelix.bangbang.comp.ui;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.views.CommPagerSlidingTabStrip;

/**
 * Once CompClipsFragment is laid out, its tabs catch up with the page it chose to open on.
 */
class ClipsSwitchRunnable implements Runnable {
    private final CompClipsFragment fragment;

    ClipsSwitchRunnable(CompClipsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View root = fragment.getView();
        if (root != null) {
            ((CommPagerSlidingTabStrip) root.findViewById(R.id.comp_tabs)).notifyDataSetChanged();
        }
    }
}
