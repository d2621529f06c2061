/*
 * Turns the server's answer to adding a school into either a page closed with RESULT_OK or an
 * error toast.
 */
package com.obbelix.bangbang.activity.user;

import android.app.Activity;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.util.ToastUtil;

/**
 * The new school was taken: the school pages are told (RESULT_OK) and this page closes.
 */
class AddSchoolCallback implements Response.Listener<BBObject> {

    private final AddSchoolActivity activity;

    AddSchoolCallback(AddSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BBObject response) {
        // A null answer counts as a failure, so it shows the toast and the page stays open.
        if (response != null && response.isSuccess()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ToastUtil.show(activity.getApplicationContext(), R.string.user_toast_school_submit_error);
        }
    }
}
