package com.obbelix.bangbang.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * A subject of FeedShareDialog chosen with the keys becomes the subject of the share.
 */
class ShareSubjectItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final FeedShareDialog dialog;

    ShareSubjectItemSelectedListener(FeedShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.content = dialog.subjects.get(position);
        dialog.adapter.setSelectedSubject(dialog.content);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
