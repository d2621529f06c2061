/*
 * Receives the long-press and tap events raised by CommFeedImageOverlay's touch handling.
 */
package com.obbelix.bangbang.comm.views;

public interface CommImageOverlayListener {
    void onLongTouch();

    void touchEnd();

    void touched();
}
