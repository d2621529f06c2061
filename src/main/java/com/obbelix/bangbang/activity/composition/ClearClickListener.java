/*
 * Empties EssaySearchActivity's search field by setting autoText to the empty string.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;

/**
 * The clear button of EssaySearchActivity's box: empties it.
 */
class ClearClickListener implements View.OnClickListener {
    private final EssaySearchActivity activity;

    ClearClickListener(EssaySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.autoText.setText("");
    }
}
