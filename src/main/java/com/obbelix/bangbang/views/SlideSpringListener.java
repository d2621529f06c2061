/*
 * Forwards each update of its rebound spring to ObbelixDialog.updateSlide as a float; the spring's
 * value is a double, so the cast may lose precision.
 */
package com.obbelix.bangbang.views;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Hands the slide spring's value to ObbelixDialog.
 */
class SlideSpringListener extends SimpleSpringListener {
    private final ObbelixDialog dialog;

    SlideSpringListener(ObbelixDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        dialog.updateSlide((float) spring.getCurrentValue());
    }
}
