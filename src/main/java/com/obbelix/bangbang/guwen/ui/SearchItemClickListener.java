package com.obbelix.bangbang.guwen.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A suggested classical text tapped in GuWenSearchFragment: looked up by its id (page 0), which
 * saves it in the history and opens it.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {
    private final GuWenSearchFragment fragment;
    private final int grade;

    SearchItemClickListener(GuWenSearchFragment fragment, int grade) {
        this.fragment = fragment;
        this.grade = grade;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < fragment.historyItems.size()) {
            String title = (String) parent.getItemAtPosition(position);
            fragment.onHistoryItemClick(grade, fragment.historyItems.get(position), 0, title);
        }
    }
}
