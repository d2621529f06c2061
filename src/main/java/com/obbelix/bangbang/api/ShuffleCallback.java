package com.obbelix.bangbang.api;

/**
 * Told when ShuffleView's border animation has run to its end.
 */
public interface ShuffleCallback {
    void onShuffleFinished();
}
