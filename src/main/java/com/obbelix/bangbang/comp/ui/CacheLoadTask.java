package com.obbelix.bangbang.comp.ui;

import com.obbelix.bangbang.comp.model.CompositionBean;

/**
 * Shows CompMainFragment's cached page at once, then asks the server for a fresh one (in front,
 * leaving the page on failure, when there was nothing cached).
 */
class CacheLoadTask implements Runnable {
    private final CompMainFragment fragment;

    CacheLoadTask(CompMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CompositionBean cache = fragment.readCachedComposition();
        fragment.bindComposition(cache);
        fragment.loadRecommend(cache == null);
    }
}
