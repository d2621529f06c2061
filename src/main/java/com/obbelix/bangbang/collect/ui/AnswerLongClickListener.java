package com.obbelix.bangbang.collect.ui;

import android.view.View;

/**
 * Swallows long presses on a collected answer, so the web view shows no text selection.
 */
class AnswerLongClickListener implements View.OnLongClickListener {

    AnswerLongClickListener(CollectDetailPageFragment fragment) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
