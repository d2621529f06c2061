/*
 * Applies a tapped child category. The list always closes. Only when the id differs from
 * categoryId does it store the id, show the name, refresh the grid and reload from page 1.
 */
package com.obbelix.bangbang.activity.composition;

import android.view.View;
import android.widget.AdapterView;

import com.obbelix.bangbang.model.CompositionCategoryList;

/**
 * A child category picked on ExcellentCompositionListActivity: the grid closes and its
 * compositions load from the first page.
 */
class CategoryClickListener implements AdapterView.OnItemClickListener {
    private final ExcellentCompositionListActivity activity;

    CategoryClickListener(ExcellentCompositionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position beyond childCategories is ignored, so get() cannot go out of range.
        if (position >= activity.childCategories.size()) {
            return;
        }
        CompositionCategoryList.CompositionChildCategory category = activity.childCategories.get(position);
        activity.hideCategoryList();
        if (!category.getCatId().equals(activity.categoryId)) {
            activity.categoryId = category.getCatId();
            activity.categoryButton.setText(category.getCatName());
            ((android.widget.BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            // Page 1 makes CompositionListListener replace the old list instead of appending to
            // it.
            activity.page = 1;
            activity.loadCompositions();
        }
    }
}
