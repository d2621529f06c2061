package com.obbelix.bangbang.activity.feed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.model.FeedDetail;

/**
 * The server's answers for a typed question; with none, or with no answer from the server, the
 * search is kept and shown as one without result.
 */
class KeywordSearchCallback implements Response.Listener<FeedDetail>, Response.ErrorListener {

    private final FeedSearchActivity activity;
    private final String keywords;

    KeywordSearchCallback(FeedSearchActivity activity, String keywords) {
        this.activity = activity;
        this.keywords = keywords;
    }

    @Override
    public void onResponse(FeedDetail response) {
        show(response != null && response.isSuccess() ? response : null);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        show(null);
    }

    private void show(FeedDetail response) {
        if (activity.isFinishing()) {
            return;
        }
        FeedDetail detail = activity.resolveFeedDetail(response, keywords,
                response == null ? null : response.getFid());
        activity.feedId = detail.getFid();
        activity.showDetail(detail, true);
    }
}
