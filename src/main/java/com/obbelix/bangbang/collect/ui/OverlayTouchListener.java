package com.obbelix.bangbang.collect.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the question image at the top of an answer page opens it full screen.
 */
class OverlayTouchListener implements View.OnTouchListener {

    private final CollectDetailPageFragment fragment;

    OverlayTouchListener(CollectDetailPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TitleImageClickListener.openImage(fragment, fragment.currentCollect.getImg(), v);
        }
        return true;
    }
}
