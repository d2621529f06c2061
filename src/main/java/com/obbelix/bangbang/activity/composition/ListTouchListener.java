package com.obbelix.bangbang.activity.composition;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching CompositionListActivity's results closes the keyword suggestions; the touch goes on
 * to the list.
 */
class ListTouchListener implements View.OnTouchListener {
    private final CompositionListActivity activity;

    ListTouchListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && activity.searchBox.isPopupShowing()) {
            activity.searchBox.dismissDropDown();
        }
        return false;
    }
}
