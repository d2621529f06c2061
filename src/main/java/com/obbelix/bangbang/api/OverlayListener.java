package com.obbelix.bangbang.api;

/**
 * What an image overlay reports: a tap, and a press held long.
 */
public interface OverlayListener {
    void onOverlayClick();

    void onOverlayLongPress();
}
