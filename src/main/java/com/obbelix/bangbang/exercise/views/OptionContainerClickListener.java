package com.obbelix.bangbang.exercise.views;

import android.view.View;

/**
 * OptionContainer's own click handler: hands the click to the listener its caller set.
 */
class OptionContainerClickListener implements View.OnClickListener {
    private final OptionContainer container;

    OptionContainerClickListener(OptionContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (container.clickListener != null) {
            container.clickListener.onClick(v);
        }
    }
}
