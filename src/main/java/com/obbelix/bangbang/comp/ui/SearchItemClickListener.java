/*
 * Sends a tapped suggestion to CompSearchFragment's submitSearch.
 */
package com.obbelix.bangbang.comp.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A suggested keyword tapped under CompSearchFragment's box: searched for.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {
    private final CompSearchFragment fragment;

    SearchItemClickListener(CompSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object keyword = parent.getItemAtPosition(position);
        // Only String items are searched. A null or any other item type is ignored.
        if (keyword instanceof String) {
            fragment.submitSearch((String) keyword);
        }
    }
}
