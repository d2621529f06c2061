package com.obbelix.bangbang.animlist;

import android.view.View;

/**
 * Slides the rows of a list in from the side the first time each one shows; rows scrolled back to
 * stay still.
 */
public class AnimListHelper {

    private int lastAnimatedPosition = -1;

    public void animate(View row, int position) {
        if (position <= lastAnimatedPosition) {
            return;
        }
        lastAnimatedPosition = position;
        row.setTranslationX(row.getResources().getDisplayMetrics().widthPixels / 3f);
        row.setAlpha(0f);
        row.animate().translationX(0f).alpha(1f).setDuration(300).setStartDelay(50L * Math.min(position, 6)).start();
    }
}
