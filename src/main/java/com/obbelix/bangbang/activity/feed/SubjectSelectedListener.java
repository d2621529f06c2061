package com.obbelix.bangbang.activity.feed;

import android.view.View;
import android.widget.AdapterView;

/**
 * A subject reached with the keys is chosen just as a tapped one.
 */
class SubjectSelectedListener implements AdapterView.OnItemSelectedListener {

    private final SubjectClickListener clickListener;

    SubjectSelectedListener(ShareSubjectDialogActivity activity) {
        this.clickListener = new SubjectClickListener(activity);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        clickListener.onItemClick(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
