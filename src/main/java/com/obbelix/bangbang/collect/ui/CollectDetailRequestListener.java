/*
 * Copies the stem and answer of the first answer that the server returns into the question that
 * CollectDetailFragment shows. The question on screen is read from the static field when the
 * response arrives, not when the request was sent.
 */
package com.obbelix.bangbang.collect.ui;

import com.android.volley.Response;
import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.comm.model.FeedCollect;

import java.util.List;

/**
 * Fills the collected question on screen with the question and answer that the server holds for
 * it.
 */
class CollectDetailRequestListener implements Response.Listener<FeedDetail> {

    private final CollectDetailFragment fragment;

    CollectDetailRequestListener(CollectDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(FeedDetail detail) {
        FeedCollect collect = CollectDetailFragment.currentCollect;
        // Nothing is changed if the page has gone, no question is open, or the server's answer
        // failed or is missing.
        if (fragment.isPageDestroyed() || collect == null || detail == null || !detail.isSuccess()) {
            return;
        }
        List<FeedAnswer> answers = detail.getAnswers();
        // Only the first answer is used; with no answers, the question keeps its old text.
        if (answers != null && !answers.isEmpty()) {
            collect.setQuestion(answers.get(0).getStem_html());
            collect.setAnswer(answers.get(0).getAnswer());
        }
    }
}
