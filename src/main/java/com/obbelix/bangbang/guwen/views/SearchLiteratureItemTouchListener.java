package com.obbelix.bangbang.guwen.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching a suggestion puts the keyboard away; the tap itself goes on to the list.
 */
class SearchLiteratureItemTouchListener implements View.OnTouchListener {
    private final SearchLiteratureAutoTextView.SuggestionAdapter adapter;

    SearchLiteratureItemTouchListener(SearchLiteratureAutoTextView.SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            adapter.view().hideKeyboard();
        }
        return false;
    }
}
