package com.obbelix.live;

/**
 * Takes the result of an asynchronous engine call: 0 on success, negative on failure.
 */
public interface ResultCallback {
    void onResult(int ret);
}
