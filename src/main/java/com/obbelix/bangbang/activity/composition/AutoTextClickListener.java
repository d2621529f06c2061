package com.obbelix.bangbang.activity.composition;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.views.AutoTextView;

/**
 * A tap on CompositionListActivity's box starts editing the keyword: the cursor, search and clear
 * buttons come back and the grids close.
 */
class AutoTextClickListener implements AutoTextView.OnAutoTextClickListener {
    private final CompositionListActivity activity;

    AutoTextClickListener(CompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoTextClick(View view) {
        activity.hideGradeGrid();
        activity.hideSubjectGrid();
        activity.searchBox.setCursorVisible(true);
        activity.findViewById(R.id.space_view).setVisibility(View.GONE);
        activity.findViewById(R.id.skin_btn_search).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.skin_btn_clear).setVisibility(
                activity.searchBox.length() > 0 ? View.VISIBLE : View.GONE);
        activity.showSoftKeyboard(activity.searchBox);
    }
}
