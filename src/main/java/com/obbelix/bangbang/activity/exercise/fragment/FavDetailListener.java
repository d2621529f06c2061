package com.obbelix.bangbang.activity.exercise.fragment;

import android.view.View;

import com.android.volley.Response;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.views.StarView;

/**
 * The detail of a question just collected: kept in the feed cache, where the review pages look a
 * collected question up, and the star lights.
 */
class FavDetailListener implements Response.Listener<FeedDetail> {
    private final BaseExerciseFragment fragment;
    private final View star;

    FavDetailListener(BaseExerciseFragment fragment, View star, String favId) {
        this.fragment = fragment;
        this.star = star;
    }

    @Override
    public void onResponse(FeedDetail detail) {
        if (detail == null || !detail.isSuccess()) {
            return;
        }
        FeedCacheManager.getInstance().saveFeedDetail(detail);
        if (fragment.getActivity() != null) {
            ((StarView) star).setStarred(true);
        }
    }
}
