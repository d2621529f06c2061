package com.obbelix.bangbang.activity.composition;

import android.view.View;

/**
 * The back button of EssaySearchActivity: leaves the page.
 */
class BackClickListener implements View.OnClickListener {
    private final EssaySearchActivity activity;

    BackClickListener(EssaySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
