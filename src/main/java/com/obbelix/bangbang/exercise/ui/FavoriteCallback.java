package com.obbelix.bangbang.exercise.ui;

import android.view.View;

import com.android.volley.Response;
import com.obbelix.bangbang.cache.CacheManager;
import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.comm.model.FeedDetail;

import java.util.List;

/**
 * The detail of a question just collected: its question and answer are kept with the collect on
 * the device, for the collect pages to show.
 */
class FavoriteCallback implements Response.Listener<FeedDetail> {
    private final String favId;

    FavoriteCallback(ExerciseBaseFragment fragment, View star, String favId) {
        this.favId = favId;
    }

    @Override
    public void onResponse(FeedDetail detail) {
        FeedCollect collect = CacheManager.getInstance().getCollect(favId);
        if (collect == null || detail == null || !detail.isSuccess()) {
            return;
        }
        List<FeedAnswer> answers = detail.getAnswers();
        if (answers != null && !answers.isEmpty()) {
            collect.setQuestion(answers.get(0).getStem_html());
            collect.setAnswer(answers.get(0).getAnswer());
            CacheManager.getInstance().saveCollect(collect);
        }
    }
}
