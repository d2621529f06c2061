package com.obbelix.bangbang.collect.ui;

import com.android.volley.Response;
import com.obbelix.bangbang.comm.model.BBObject;

/**
 * Hears the server's answer to moving the collected question on screen to another subject.
 */
class SubjectUpdateListener implements Response.Listener<BBObject> {

    private final CollectDetailFragment fragment;
    private final String subject;

    SubjectUpdateListener(CollectDetailFragment fragment, String subject) {
        this.fragment = fragment;
        this.subject = subject;
    }

    @Override
    public void onResponse(BBObject response) {
        fragment.onSubjectChanged(response, subject);
    }
}
