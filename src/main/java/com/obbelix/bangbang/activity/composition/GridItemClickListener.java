package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.widget.AdapterView;

import com.obbelix.bangbang.common.ObbelixSetting;

/**
 * A grade or subject picked in CompositionListActivity's grid (the grid shows the list whose
 * button is down): the grid closes and the search runs again from its first page. The first
 * entry of each list means no filter.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    private final CompositionListActivity activity;

    GridItemClickListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.gradeButton.isSelected()) {
            activity.gradeIndex = position;
            activity.selectedGrade = position == 0 ? "" : activity.grades[position];
            activity.gradeButton.setText(activity.grades[position]);
            ObbelixSetting.saveCompositionChoosenGrade(position);
            activity.hideGradeGrid();
        } else {
            activity.subjectIndex = position;
            activity.selectedSubject = position == 0 ? "" : activity.subjects[position];
            activity.subjectButton.setText(activity.subjects[position]);
            activity.hideSubjectGrid();
        }
        activity.pageNo = 1;
        activity.loadCompositions();
    }
}
