package com.obbelix.bangbang.guwen.ui;

import android.view.View;

/**
 * Takes long presses on GuWenAuthorFragment's text, so the web view's own selection never starts.
 */
class GuWenAuthorLongClickListener implements View.OnLongClickListener {

    GuWenAuthorLongClickListener(GuWenAuthorFragment fragment) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
