package com.obbelix.bangbang.guwen.views;

import android.view.View;

/**
 * A tap on the word search box: shows the matching words again, then tells the page.
 */
class WordSearchClickListener implements View.OnClickListener {
    private final WordSearchTextView view;

    WordSearchClickListener(WordSearchTextView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.getSuggestStrings() != null && !view.getSuggestStrings().isEmpty()) {
            view.showDropDown();
        }
        if (view.autoTextClickListener != null) {
            view.autoTextClickListener.onAutoTextClick(v);
        }
    }
}
