/*
 * On every update of its rebound spring, passes the spring's current value to
 * ObbelixWebViewDialog.setSlideOffset, cast from double to float. Other spring events keep
 * SimpleSpringListener's empty handling.
 */
package com.obbelix.bangbang.views;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Hands the show spring's value to ObbelixWebViewDialog.
 */
class ShowSpringListener extends SimpleSpringListener {
    private final ObbelixWebViewDialog dialog;

    ShowSpringListener(ObbelixWebViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        dialog.setSlideOffset((float) spring.getCurrentValue());
    }
}
