package com.obbelix.bangbang.comp.ui;

import android.view.View;

import com.obbelix.bangbang.comp.views.AutoTextView;

/**
 * A tap on CompSearchResultFragment's box starts editing the keyword: the cursor and the search
 * button come back and the filter lists close.
 */
class AutoTextClickListener implements AutoTextView.AutoTextClickListener {
    private final CompSearchResultFragment fragment;

    AutoTextClickListener(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextClick(View view) {
        fragment.hideGradeGrid();
        fragment.hideSubjectGrid();
        fragment.searchInput.setCursorVisible(true);
        fragment.spaceView.setVisibility(View.GONE);
        fragment.searchButton.setVisibility(View.VISIBLE);
        fragment.showKeyboard(fragment.searchInput);
    }
}
