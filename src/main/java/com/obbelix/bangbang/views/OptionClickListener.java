package com.obbelix.bangbang.views;

import android.view.View;

/**
 * Passes a click on an OptionContainer to the listener set on it.
 */
class OptionClickListener implements View.OnClickListener {
    private final OptionContainer container;

    OptionClickListener(OptionContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (container.clickListener != null) {
            container.clickListener.onClick(v);
        }
    }
}
