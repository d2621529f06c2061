package com.obbelix.bangbang.guwen.views;

import android.view.View;

/**
 * A tap on the blank room under the matching words closes them and the keyboard.
 */
class WordSearchEmptyClickListener implements View.OnClickListener {
    private final WordSearchTextView.SuggestionAdapter adapter;

    WordSearchEmptyClickListener(WordSearchTextView.SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.view().hideKeyboard();
        adapter.view().dismissDropDown();
    }
}
