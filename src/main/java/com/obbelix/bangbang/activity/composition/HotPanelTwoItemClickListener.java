/*
 * On a tap in the second hot-keyword panel, the tapped row's item is read from the adapter view
 * and passed to startSearch; the cast requires the panel's adapter to hold Strings.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.widget.AdapterView;

/**
 * A hot keyword tapped in EssaySearchActivity's second panel: searched for.
 */
class HotPanelTwoItemClickListener implements AdapterView.OnItemClickListener {
    private final EssaySearchActivity activity;

    HotPanelTwoItemClickListener(EssaySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.startSearch((String) parent.getItemAtPosition(position));
    }
}
