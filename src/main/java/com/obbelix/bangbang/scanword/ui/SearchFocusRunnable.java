/*
 * Runs after the page is shown: if the fragment is still attached and its search box exists, it
 * asks the input method service to show the keyboard for that box.
 */
package com.obbelix.bangbang.scanword.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the soft keyboard on ScanwordInputWordFragment's search box once the page is shown.
 */
class SearchFocusRunnable implements Runnable {
    private final ScanwordInputWordFragment fragment;

    SearchFocusRunnable(ScanwordInputWordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The runnable may run after the fragment was detached or before the box exists, and then
        // it does nothing.
        if (!fragment.isAdded() || fragment.searchTextView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) fragment.searchTextView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request that the system may decline, not a forced show.
            imm.showSoftInput(fragment.searchTextView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
