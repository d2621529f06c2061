package com.obbelix.bangbang.activity.feed;

import android.view.View;

/**
 * Swallows long presses on an answer page, so the web view shows no text selection.
 */
class HtmlLongClickListener implements View.OnLongClickListener {

    HtmlLongClickListener(Object page) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
