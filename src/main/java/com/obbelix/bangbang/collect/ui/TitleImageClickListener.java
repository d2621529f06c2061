package com.obbelix.bangbang.collect.ui;

import android.view.View;

import com.obbelix.bangbang.common.ImageArgUtils;

/**
 * Opens the question picture of a collected text question.
 */
class TitleImageClickListener implements View.OnClickListener {

    private final CollectDetailPageFragment fragment;

    TitleImageClickListener(CollectDetailPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        openImage(fragment, fragment.currentCollect.getImg(), v);
    }

    /** Shows the picture at url full screen through the page's host. */
    static void openImage(CollectDetailPageFragment fragment, String url, View view) {
        if (url != null && fragment.listener != null) {
            fragment.listener.onImageClick(
                    ImageArgUtils.createImageArg(fragment.getAppContext(), url, view, false));
        }
    }
}
