package com.obbelix.bangbang.activity.user;

import android.view.View;

/**
 * The back icon of the card scan screen closes it without a result.
 */
class BackClickListener implements View.OnClickListener {

    private final TransCamActivity activity;

    BackClickListener(TransCamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
