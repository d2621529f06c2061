package com.obbelix.bangbang.activity.main;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.model.SectionList;

/**
 * Keeps the cached exercise chapters in step with the school's: a list of another version
 * replaces the cache, and the exercise page rereads it.
 */
class SectionListListener implements Response.Listener<SectionList> {

    private final ObbelixMainActivity activity;
    private final int version;

    SectionListListener(ObbelixMainActivity activity, int version) {
        this.activity = activity;
        this.version = version;
    }

    @Override
    public void onResponse(SectionList sectionList) {
        if (sectionList != null && sectionList.isSuccess() && sectionList.getSubjectList() != null
                && sectionList.getSchoolVersion() != version) {
            PrefsUtil.putString("common_prefs", "exercise_chapter_list",
                    JsonParser.getInstance().toJson(sectionList));
            LocalBroadcastManager.getInstance(activity.getApplicationContext())
                    .sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.checkpoints_updated"));
        }
    }
}
