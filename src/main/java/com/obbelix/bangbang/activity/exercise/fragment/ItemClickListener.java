/*
 * Passes the tapped option of a single-choice question to SingleChoiceFragment.onAnswerSelected,
 * taking it from the list's adapter by position; the cast requires that adapter to hold AnswerBean
 * items.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.view.View;

import com.obbelix.bangbang.model.AnswerBean;
import com.obbelix.bangbang.views.AnswerListView;

/**
 * A tap on a single-choice question's option: records it as the answer.
 */
class ItemClickListener implements AnswerListView.OnItemClickListener {
    private final SingleChoiceFragment fragment;

    ItemClickListener(SingleChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AnswerListView parent, View view, int position) {
        fragment.onAnswerSelected((AnswerBean) parent.getAdapter().getItem(position));
    }
}
