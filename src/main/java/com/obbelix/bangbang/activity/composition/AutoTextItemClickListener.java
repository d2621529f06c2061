/*
 * Runs a search for the tapped suggestion. The item must be a String, so other item types and null
 * are ignored.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.widget.AdapterView;

/**
 * A suggested keyword tapped in CompositionListActivity's box: searched for.
 */
class AutoTextItemClickListener implements AdapterView.OnItemClickListener {
    private final CompositionListActivity activity;

    AutoTextItemClickListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object keyword = parent.getItemAtPosition(position);
        if (keyword instanceof String) {
            activity.search((String) keyword);
        }
    }
}
