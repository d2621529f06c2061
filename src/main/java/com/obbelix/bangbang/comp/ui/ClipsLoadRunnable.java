package com.obbelix.bangbang.comp.ui;

/**
 * CompClipsListFragment's first load: the locally kept clips at once, then the server's newer ones.
 */
class ClipsLoadRunnable implements Runnable {
    private final CompClipsListFragment fragment;

    ClipsLoadRunnable(CompClipsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.loadLocalClips(fragment.mode);
            fragment.reloadForMode(fragment.mode);
        }
    }
}
