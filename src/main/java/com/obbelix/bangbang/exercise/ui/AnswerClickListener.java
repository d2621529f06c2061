/*
 * Turns a tap in a single-choice option list into a call to the fragment with the AnswerBean at
 * that position, read from the list's own adapter, so that adapter's items must be AnswerBeans.
 */
package com.obbelix.bangbang.exercise.ui;

import android.view.View;

import com.obbelix.bangbang.exercise.model.AnswerBean;
import com.obbelix.bangbang.exercise.views.AnswerListView;

/**
 * A tap on a single-choice question's option: records it as the answer.
 */
class AnswerClickListener implements AnswerListView.OnItemClickListener {
    private final ExerciseSingleChoiceFragment fragment;

    AnswerClickListener(ExerciseSingleChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AnswerListView listView, View itemView, int itemIndex) {
        fragment.onAnswerSelected((AnswerBean) listView.getAdapter().getItem(itemIndex));
    }
}
