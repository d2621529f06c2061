package com.obbelix.bangbang.scanword.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A word picked from the search box's suggestions is put in the box and looked up.
 */
class WordItemClickListener implements AdapterView.OnItemClickListener {
    private final ScanwordInputWordFragment fragment;

    WordItemClickListener(ScanwordInputWordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object word = parent.getItemAtPosition(position);
        if (word != null) {
            fragment.searchTextView.setTextNoFilter(word.toString());
            fragment.onClick(fragment.searchButton);
        }
    }
}
