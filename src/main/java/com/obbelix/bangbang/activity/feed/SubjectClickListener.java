package com.obbelix.bangbang.activity.feed;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a subject of the share dialog makes it the subject of the share.
 */
class SubjectClickListener implements AdapterView.OnItemClickListener {

    private final ShareSubjectDialogActivity activity;

    SubjectClickListener(ShareSubjectDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.shareSubject = activity.subjects.get(position);
        activity.subjectAdapter.setSelectedSubject(activity.shareSubject);
    }
}
