/*
 * Shows a reviewed question's options using the parent's letter and text binding. Instead of
 * selecting the user's choice, it puts a right-mark head on the correct option and a wrong-mark
 * head on the user's choice when that choice differs.
 */
package com.obbelix.bangbang.exercise.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.exercise.model.AnswerBean;
import com.obbelix.bangbang.exercise.views.OptionContainer;

import java.util.List;

/**
 * The options of an answered question in review: the correct option's head is marked right, the
 * user's other choice marked wrong.
 */
public class AnalyzeAnswerAdapter extends ClozeAnswerAdapter {

    /**
     * Compared with each option's idx, not with its position in the list.
     */
    private final int correctAnswerIndex;

    public AnalyzeAnswerAdapter(Context context, List<AnswerBean> answers, String domain, int userAnswerIndex,
                                int correctAnswerIndex) {
        // Option texts are treated as HTML unless the longer constructor says otherwise.
        this(context, answers, domain, userAnswerIndex, correctAnswerIndex, true);
    }

    public AnalyzeAnswerAdapter(Context context, List<AnswerBean> answers, String domain, int userAnswerIndex,
                                int correctAnswerIndex, boolean html) {
        super(context, answers, domain, userAnswerIndex, html);
        this.correctAnswerIndex = correctAnswerIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionContainer option = bindOption(position, convertView);
        int idx = getItem(position).getIdx();
        // The correct index is tested first, so a user who chose correctly sees only the right
        // mark. For example, with correct 2 and user 1, idx 2 shows right, idx 1 shows wrong, and
        // the others keep their plain head.
        if (idx == correctAnswerIndex) {
            option.setHeadDrawable(context.getResources().getDrawable(R.drawable.exercise_option_right));
        } else if (idx == userAnswerIndex) {
            option.setHeadDrawable(context.getResources().getDrawable(R.drawable.exercise_option_wrong));
        }
        return option;
    }
}
