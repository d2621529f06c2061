package com.obbelix.bangbang.views;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a subject of FeedShareDialog makes it the subject of the share.
 */
class ShareSubjectItemClickListener implements AdapterView.OnItemClickListener {
    private final FeedShareDialog dialog;

    ShareSubjectItemClickListener(FeedShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.content = dialog.subjects.get(position);
        dialog.adapter.setSelectedSubject(dialog.content);
    }
}
