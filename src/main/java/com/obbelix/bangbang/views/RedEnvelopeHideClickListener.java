package com.obbelix.bangbang.views;

import android.view.View;

/**
 * A tap on the collapsed red envelope opens it.
 */
class RedEnvelopeHideClickListener implements View.OnClickListener {
    private final FeedRedEnvelopeView view;

    RedEnvelopeHideClickListener(FeedRedEnvelopeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.expand();
    }
}
