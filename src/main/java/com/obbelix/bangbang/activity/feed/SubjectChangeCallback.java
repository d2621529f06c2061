/*
 * On a successful response it sets the new subject on the static
 * FeedCollectDetailActivity.currentCollect and saves that collect through FeedCacheManager. It
 * then broadcasts the collect-changed action with Reload_from_Db set to false, and updates the
 * subject texts of the page at the activity's current position. A null or unsuccessful response
 * and a network error both end with the failure toast, with the local collect left unchanged.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.data.cache.FeedCacheManager;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

/**
 * Hears the server's answer to moving the collect on screen to another subject, and moves it
 * here too.
 */
class SubjectChangeCallback extends ApiRequest.Listener<BBObject> {

    private final FeedCollectDetailActivity activity;
    private final String subject;

    SubjectChangeCallback(FeedCollectDetailActivity activity, String subject) {
        this.activity = activity;
        this.subject = subject;
    }

    @Override
    public void onResponse(BBObject response) {
        if (response == null || !response.isSuccess()) {
            onErrorResponse((Exception) null);
            return;
        }
        // The local collect and the cache change only after the server reports success.
        FeedCollectDetailActivity.currentCollect.setSubject(subject);
        FeedCacheManager.getInstance().saveCollect(FeedCollectDetailActivity.currentCollect);
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_collect_changed");
        intent.putExtra("Reload_from_Db", false);
        activity.sendBroadcast(intent);
        // The bounds check skips a position past the page list: for example, position 3 with three
        // pages. A page that is not a FeedDetailFragment is also left as it is.
        if (activity.currentPosition < activity.fragments.size()) {
            Fragment page = activity.fragments.get(activity.currentPosition);
            if (page instanceof FeedCollectDetailActivity.FeedDetailFragment) {
                ((FeedCollectDetailActivity.FeedDetailFragment) page).setSubjectTexts(subject);
            }
        }
        ToastUtil.showToast(activity.getApplicationContext(), "科目修改成功");
    }

    @Override
    public void onErrorResponse(Exception error) {
        ToastUtil.showToast(activity.getApplicationContext(), "科目修改失败");
    }
}
