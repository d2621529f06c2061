/*
 * Passes a tapped cloze option to the fragment as the item its list adapter holds at that index;
 * that adapter's items must be AnswerBeans.
 */
package com.obbelix.bangbang.exercise.ui;

import android.view.View;

import com.obbelix.bangbang.exercise.model.AnswerBean;
import com.obbelix.bangbang.exercise.views.AnswerListView;

/**
 * A tap on a cloze blank's option: records it as the answer.
 */
class ItemClickListener implements AnswerListView.OnItemClickListener {
    private final ExerciseClozeFragment fragment;

    ItemClickListener(ExerciseClozeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AnswerListView listView, View itemView, int itemIndex) {
        fragment.selectAnswer((AnswerBean) listView.getAdapter().getItem(itemIndex));
    }
}
