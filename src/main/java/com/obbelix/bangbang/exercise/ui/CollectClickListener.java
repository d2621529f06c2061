package com.obbelix.bangbang.exercise.ui;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.exercise.model.QuestBean;
import com.obbelix.comm.ClickUtils;

/**
 * A tap on a review page's collect button: collects the question, or cancels its collect when the
 * device already keeps one.
 */
class CollectClickListener implements View.OnClickListener {
    private final ExerciseBaseFragment fragment;
    private final QuestBean quest;
    private final View container;

    CollectClickListener(ExerciseBaseFragment fragment, QuestBean quest, View container) {
        this.fragment = fragment;
        this.quest = quest;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        View star = container.findViewById(R.id.exercise_collect_status_icon);
        fragment.collect(quest, fragment.passInfo.subjectId, fragment.isCached(quest.getAid()), star);
    }
}
