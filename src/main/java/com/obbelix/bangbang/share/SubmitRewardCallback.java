package com.obbelix.bangbang.share;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.model.BBObject;

/**
 * The server's answer to a reward claim: a granted claim hands RESULT_OK back and closes the
 * screen; a refused one shows the server's message.
 */
class SubmitRewardCallback implements Response.Listener<BBObject>, Response.ErrorListener {

    private final ShareRewardActivity activity;

    SubmitRewardCallback(ShareRewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BBObject result) {
        if (result != null && result.isSuccess()) {
            activity.resultCode = Activity.RESULT_OK;
            activity.finishWithResult();
            activity.finish();
        } else {
            Toast.makeText(activity, result == null ? "领取失败" : result.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, "领取失败，请检查网络", Toast.LENGTH_SHORT).show();
    }
}
