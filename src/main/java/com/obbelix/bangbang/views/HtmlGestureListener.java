/*
 * Turns a single tap detected for a CommHtmlView into a call to that view's clickListener, passing
 * the view itself.
 */
package com.obbelix.bangbang.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A single tap on a CommHtmlView reaches its click listener.
 */
class HtmlGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final CommHtmlView view;

    HtmlGestureListener(CommHtmlView view) {
        this.view = view;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (view.clickListener != null) {
            view.clickListener.onClick(view);
        }
        // Returning false reports the tap as not consumed, whatever the listener did.
        return false;
    }
}
