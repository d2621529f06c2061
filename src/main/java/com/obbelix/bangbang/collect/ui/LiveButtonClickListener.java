package com.obbelix.bangbang.collect.ui;

import android.view.View;

import com.obbelix.comm.ClickUtils;

/**
 * Asks for a live teacher on the collected question on screen: the live settings are checked
 * first, and checkLiveResult opens the session.
 */
class LiveButtonClickListener implements View.OnClickListener {

    private final CollectDetailFragment fragment;

    LiveButtonClickListener(CollectDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastDoubleClick()) {
            fragment.checkLive(true);
        }
    }
}
