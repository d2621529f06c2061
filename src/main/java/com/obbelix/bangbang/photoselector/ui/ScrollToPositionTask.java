package com.obbelix.bangbang.photoselector.ui;

/**
 * In single mode the photo just checked is the choice: it goes back to the page that asked.
 */
class ScrollToPositionTask implements Runnable {
    private final PhotoSelectorFragment fragment;

    ScrollToPositionTask(PhotoSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.submitSelection();
        }
    }
}
