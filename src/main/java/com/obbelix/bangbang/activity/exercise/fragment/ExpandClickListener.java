package com.obbelix.bangbang.activity.exercise.fragment;

import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.views.SplitDrawerLayout;

/**
 * The expand/collapse switch of a reading question: moves the split between the article and the
 * question, and updates the switch's label and arrow.
 */
class ExpandClickListener implements View.OnClickListener {
    private final TextView label;
    private final ImageView arrow;

    ExpandClickListener(BaseExerciseFragment fragment, TextView label, ImageView arrow) {
        this.label = label;
        this.arrow = arrow;
    }

    @Override
    public void onClick(View v) {
        ViewParent drawer = v.getParent();
        while (drawer != null && !(drawer instanceof SplitDrawerLayout)) {
            drawer = drawer.getParent();
        }
        if (drawer == null || !((SplitDrawerLayout) drawer).toggle()) {
            return;
        }
        boolean expanded = ((SplitDrawerLayout) drawer).isExpanded();
        label.setText(expanded ? "收起" : "展开");
        arrow.setImageResource(expanded ? R.drawable.skin_exer_arrow_down : R.drawable.skin_exer_arrow_up);
    }
}
