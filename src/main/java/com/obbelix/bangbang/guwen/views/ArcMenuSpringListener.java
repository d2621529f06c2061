/*
 * Feeds each update of a rebound spring into ArcMenu, narrowing the spring's current value to a
 * float progress so the menu's animation moves exactly as the spring does.
 */
package com.obbelix.bangbang.guwen.views;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Moves ArcMenu's animation along with its spring.
 */
class ArcMenuSpringListener extends SimpleSpringListener {
    private final ArcMenu menu;

    ArcMenuSpringListener(ArcMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        menu.setAnimationProgress((float) spring.getCurrentValue());
    }
}
