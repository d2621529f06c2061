package com.obbelix.bangbang.activity.feed;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.FeedAnswer;
import com.obbelix.bangbang.model.FeedCollectResult;
import com.obbelix.util.ToastUtil;

import java.util.List;

/**
 * The server's answer to collecting an answer: the collect is kept and the button shows it.
 */
class CollectAnswerCallback implements Response.Listener<FeedCollectResult> {

    private final FeedSearchActivity activity;
    private final String aid;

    CollectAnswerCallback(FeedSearchActivity activity, String aid) {
        this.activity = activity;
        this.aid = aid;
    }

    @Override
    public void onResponse(FeedCollectResult result) {
        if (activity.isFinishing()) {
            return;
        }
        if (result != null && result.isSuccess()) {
            result.setAid(aid);
            activity.collectAnswer(result);
            // The collect button shows the kept collect of the answer on screen.
            List<FeedAnswer> answers = activity.currentFeedDetail.getAnswers();
            for (int i = 0; answers != null && i < answers.size(); i++) {
                if (aid.equals(answers.get(i).getAid())) {
                    activity.updateCollectState(i);
                }
            }
            ToastUtil.show(activity, R.string.share_collect_success);
        } else {
            ToastUtil.show(activity, R.string.share_collect_fail);
        }
    }
}
