/*
 * Takes the exercise page's chapter list answer: a usable list is saved as JSON under
 * common_prefs/exercise_chapter_list, set on the fragment and redrawn; a failed or empty answer,
 * or a request error, shows the load-fail view.
 */
package com.obbelix.bangbang.activity.main;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.model.SectionList;

/**
 * The chapter list of the exercise page: it is cached and shown, and a failure offers a retry.
 */
class ChapterListCallback implements Response.Listener<SectionList>, Response.ErrorListener {

    private final ExerciseFragment fragment;

    ChapterListCallback(ExerciseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(SectionList sectionList) {
        // The answer can arrive after the fragment is gone, so its views are left alone then.
        if (fragment.isUnavailable()) {
            return;
        }
        if (sectionList != null && sectionList.isSuccess() && sectionList.getSubjectList() != null) {
            // Cached before it is shown, so a later read of the preference returns this list.
            PrefsUtil.putString("common_prefs", "exercise_chapter_list",
                    JsonParser.getInstance().toJson(sectionList));
            fragment.sectionList = sectionList;
            fragment.refreshData();
        } else {
            fragment.loadFailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!fragment.isUnavailable()) {
            fragment.loadFailView.setVisibility(View.VISIBLE);
        }
    }
}
