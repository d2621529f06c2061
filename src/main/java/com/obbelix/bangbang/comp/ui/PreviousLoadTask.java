package com.obbelix.bangbang.comp.ui;

/**
 * Loads CompPreviousFragment's first page of earlier articles.
 */
class PreviousLoadTask implements Runnable {
    private final CompPreviousFragment fragment;

    PreviousLoadTask(CompPreviousFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadPreviousList();
    }
}
