package com.obbelix.bangbang.exercise.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ClickUtils;

/**
 * The expand/collapse switch of a reviewed reading question: moves the split between article and
 * question, and updates the switch's label and arrow.
 */
class ReadingAnalyzeSwitchClickListener implements View.OnClickListener {
    private final ExerciseReadingComprehendAnalyzeFragment fragment;
    private final TextView label;
    private final ImageView arrow;

    ReadingAnalyzeSwitchClickListener(ExerciseReadingComprehendAnalyzeFragment fragment, TextView label,
                                      ImageView arrow) {
        this.fragment = fragment;
        this.label = label;
        this.arrow = arrow;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick() || !fragment.drawerLayout.toggle()) {
            return;
        }
        boolean open = fragment.drawerLayout.isOpen();
        label.setText(open ? "收起" : "展开");
        arrow.setImageResource(open ? R.drawable.exercise_arrow_down : R.drawable.exercise_arrow_up);
    }
}
