package com.obbelix.bangbang.activity.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * Clicks in the shared subject/term grid: the selected button tells which list the grid shows.
 */
class TermClickListener implements AdapterView.OnItemClickListener {

    private final ExerciseFragment fragment;

    TermClickListener(ExerciseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.subjectButton.isSelected()) {
            if (position < fragment.subjectIds.size()) {
                fragment.selectSubject(fragment.subjectIds.get(position));
            }
        } else if (fragment.termButton.isSelected()) {
            fragment.selectTerm(position);
        }
    }
}
