package com.obbelix.bangbang.guwen.views;

import android.view.View;

/**
 * A tap on the classical text search box: shows the suggestions again, then tells the page.
 */
class SearchLiteratureClickListener implements View.OnClickListener {
    private final SearchLiteratureAutoTextView view;

    SearchLiteratureClickListener(SearchLiteratureAutoTextView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (!view.suggestions.isEmpty()) {
            view.showDropDown();
        }
        if (view.autoTextClickListener != null) {
            view.autoTextClickListener.onAutoTextClick(v);
        }
    }
}
