/*
 * Passes the collect's classical text id to the page's listener, which opens that text; a tap does
 * nothing while the page has no listener.
 */
package com.obbelix.bangbang.collect.ui;

import android.os.Bundle;
import android.view.View;

import com.obbelix.bangbang.comm.model.FeedCollect;

/**
 * Opens the classical text that a collected answer comes from.
 */
class ClassicClickListener implements View.OnClickListener {

    private final CollectDetailPageFragment fragment;
    private final FeedCollect collect;

    ClassicClickListener(CollectDetailPageFragment fragment, FeedCollect collect) {
        this.fragment = fragment;
        this.collect = collect;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            Bundle args = new Bundle();
            args.putString("artical_id", collect.getClzcLiterId());
            // The page gets the text id and a source value of 0.
            args.putInt("artical_from", 0);
            fragment.listener.openGuWenDetail(args);
        }
    }
}
