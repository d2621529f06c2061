package com.obbelix.bangbang.comp.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obbelix.bangbang.common.ObbelixSetting;
import com.obbelix.comm.StringUtils;

/**
 * A grade or subject picked in CompSearchResultFragment's filter grid (which of the two the grid
 * shows follows the button that is down): the filter closes and the search runs again from its
 * first page. The first entry of each list means no filter.
 */
class GradeSubjectItemClickListener implements AdapterView.OnItemClickListener {
    private final CompSearchResultFragment fragment;

    GradeSubjectItemClickListener(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.gradeButton.isSelected()) {
            fragment.gradeIndex = position;
            fragment.gradeTag = position == 0 ? "" : fragment.gradeList.get(position);
            fragment.gradeButton.setText(fragment.gradeList.get(position));
            ObbelixSetting.saveCompositionChoosenGrade(position);
            fragment.hideGradeGrid();
        } else {
            fragment.subjectIndex = position;
            fragment.subjectTag = position == 0 ? "" : fragment.subjectList.get(position);
            fragment.subjectButton.setText(fragment.subjectList.get(position));
            fragment.hideSubjectGrid();
        }
        if (StringUtils.isNotEmpty(fragment.keyword)) {
            fragment.pageNo = 1;
            fragment.requestSearch(fragment.keyword, fragment.subjectType, fragment.buildTags(
                    fragment.subjectType, fragment.gradeTag, fragment.subjectTag));
        }
    }
}
