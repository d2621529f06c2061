/*
 * On a touch's release it empties the fragment's search box through setTextFilter; every touch is
 * consumed.
 */
package com.obbelix.bangbang.scanword.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * The clear button of ScanwordInputWordFragment's search box empties it.
 */
class ClearTouchListener implements View.OnTouchListener {
    private final ScanwordInputWordFragment fragment;

    ClearTouchListener(ScanwordInputWordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.searchTextView.setTextFilter("");
        }
        // Returning true claims the whole gesture, so no other handler of the view sees its down
        // or move events.
        return true;
    }
}
