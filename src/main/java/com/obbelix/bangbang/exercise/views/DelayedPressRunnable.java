package com.obbelix.bangbang.exercise.views;

import android.view.View;

/**
 * Releases the pressed look of a tapped AnswerListView child shortly after the tap.
 */
class DelayedPressRunnable implements Runnable {
    private final AnswerListView listView;
    private final View child;

    DelayedPressRunnable(AnswerListView listView, View child) {
        this.listView = listView;
        this.child = child;
    }

    @Override
    public void run() {
        child.setPressed(false);
        listView.invalidate();
    }
}
