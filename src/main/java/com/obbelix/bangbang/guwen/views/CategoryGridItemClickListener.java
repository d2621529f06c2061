package com.obbelix.bangbang.guwen.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a grade cell of GuWenCategoryLayout: marks that grade and hands it to the page.
 */
class CategoryGridItemClickListener implements AdapterView.OnItemClickListener {
    private final GuWenCategoryLayout layout;

    CategoryGridItemClickListener(GuWenCategoryLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (layout.categoryAdapter == null) {
            return;
        }
        int grade = layout.categoryAdapter.getGrade(position);
        layout.categoryAdapter.setGrade(grade);
        if (layout.categoryClickListener != null) {
            layout.categoryClickListener.onCategoryClick(grade);
        }
    }
}
