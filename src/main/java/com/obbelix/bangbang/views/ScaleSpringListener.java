/*
 * On each update of its rebound spring, passes the spring's current value to the
 * RedEnvelopeAnimationView as its pop progress, narrowed from double to float.
 */
package com.obbelix.bangbang.views;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Scales the red envelope with the pop spring's value.
 */
class ScaleSpringListener extends SimpleSpringListener {
    private final RedEnvelopeAnimationView view;

    ScaleSpringListener(RedEnvelopeAnimationView view) {
        this.view = view;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        view.setPopAnimationProgress((float) spring.getCurrentValue());
    }
}
