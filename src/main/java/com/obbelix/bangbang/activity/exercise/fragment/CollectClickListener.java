/*
 * Starts collecting one question from a review page: rapid repeat taps are dropped, a question
 * whose aid is already collected gets a toast, and otherwise collectQuest is called with the
 * pass's subject id and a status icon.
 */
package com.obbelix.bangbang.activity.exercise.fragment;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.QuestBean;
import com.obbelix.util.ToastUtil;

/**
 * A tap on a review page's collect button: collects the question unless it is collected already.
 */
class CollectClickListener implements View.OnClickListener {
    private final BaseExerciseFragment fragment;
    private final QuestBean quest;
    private final View container;

    CollectClickListener(BaseExerciseFragment fragment, QuestBean quest, View container) {
        this.fragment = fragment;
        this.quest = quest;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (ToastUtil.isFastDoubleClick()) {
            return;
        }
        if (fragment.isCollected(quest.getAid())) {
            ToastUtil.showText(fragment.getAppContext(), "已收藏");
            return;
        }
        // The icon is looked up in the container given at construction, so each question's button
        // hands over its own icon.
        fragment.collectQuest(quest, fragment.passInfo.subjectId, container.findViewById(R.id.collect_status_icon));
    }
}
