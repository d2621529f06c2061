/*
 * Reads the tapped row's item from the adapter and passes it to the fragment's search.
 */
package com.obbelix.bangbang.comp.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A suggested keyword tapped in CompSearchResultFragment's box: searched for.
 */
class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    private final CompSearchResultFragment fragment;

    SuggestionItemClickListener(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object keyword = parent.getItemAtPosition(position);
        // Items that aren't strings, null included, are ignored, so a tap on any other kind of row
        // does nothing.
        if (keyword instanceof String) {
            fragment.search((String) keyword);
        }
    }
}
