/*
 * Asks EssaySearchActivity to fetch another batch of hot keywords on each tap, with no check of
 * its own.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;

/**
 * "换一换" on EssaySearchActivity: another batch of hot keywords.
 */
class SwitchHotTagsClickListener implements View.OnClickListener {
    private final EssaySearchActivity activity;

    SwitchHotTagsClickListener(EssaySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reloadHotTags();
    }
}
