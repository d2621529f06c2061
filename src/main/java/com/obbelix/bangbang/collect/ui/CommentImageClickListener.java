package com.obbelix.bangbang.collect.ui;

import android.view.View;

/**
 * Opens the picture that the student left with a collected question.
 */
class CommentImageClickListener implements View.OnClickListener {

    private final CollectDetailPageFragment fragment;

    CommentImageClickListener(CollectDetailPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TitleImageClickListener.openImage(fragment, fragment.currentCollect.getCommentImg(), v);
    }
}
