/*
 * Passes the tapped option of a reading question to ReadingComprehendFragment.onAnswerSelected,
 * taking it from the list's adapter by position; the cast requires that adapter to hold AnswerBean
 * items.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.view.View;

import com.obbelix.bangbang.model.AnswerBean;
import com.obbelix.bangbang.views.AnswerListView;

/**
 * A tap on a reading question's option: records it as the answer.
 */
class AnswerItemClickListener implements AnswerListView.OnItemClickListener {
    private final ReadingComprehendFragment fragment;

    AnswerItemClickListener(ReadingComprehendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AnswerListView parent, View view, int position) {
        fragment.onAnswerSelected((AnswerBean) parent.getAdapter().getItem(position));
    }
}
