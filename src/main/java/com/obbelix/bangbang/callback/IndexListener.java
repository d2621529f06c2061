/*
 * Callback that reports which position was selected.
 */
package com.obbelix.bangbang.callback;

public interface IndexListener {
    void onPositionSelected(int position);
}
