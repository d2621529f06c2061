package com.obbelix.bangbang.guwen.views;

import android.view.View;

/**
 * A tap on the blank room under the suggestions closes them and the keyboard.
 */
class SearchLiteratureEmptyClickListener implements View.OnClickListener {
    private final SearchLiteratureAutoTextView.SuggestionAdapter adapter;

    SearchLiteratureEmptyClickListener(SearchLiteratureAutoTextView.SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.view().hideKeyboard();
        adapter.view().dismissDropDown();
    }
}
