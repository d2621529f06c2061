/*
 * Passes the tapped tag's adapter item to the fragment's submitSearch.
 */
package com.obbelix.bangbang.comp.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A hot keyword tapped on CompSearchFragment: searched for.
 */
class TagItemClickListener implements AdapterView.OnItemClickListener {
    private final CompSearchFragment fragment;

    TagItemClickListener(CompSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast straight to String, so the adapter behind this list must hold strings.
        fragment.submitSearch((String) parent.getItemAtPosition(position));
    }
}
