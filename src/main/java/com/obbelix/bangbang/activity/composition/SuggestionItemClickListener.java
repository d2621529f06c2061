/*
 * Searches for the suggestion tapped under EssaySearchActivity's box.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.widget.AdapterView;

/**
 * A suggested keyword tapped under EssaySearchActivity's box: searched for.
 */
class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    private final EssaySearchActivity activity;

    SuggestionItemClickListener(EssaySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object keyword = parent.getItemAtPosition(position);
        // The item is checked to be a String before the cast, so a row holding anything else, or
        // null, is ignored instead of throwing a ClassCastException.
        if (keyword instanceof String) {
            activity.startSearch((String) keyword);
        }
    }
}
