package com.obbelix.bangbang.activity.exercise.fragment;

import com.android.volley.Response;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.util.ToastUtil;

/**
 * The server's answer to a pass's answers sent from the exercise page: a refusal is shown.
 */
class SubmitListener implements Response.Listener<BBObject> {
    private final BaseExerciseFragment fragment;

    SubmitListener(BaseExerciseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(BBObject result) {
        if (result != null && !result.isSuccess() && fragment.getActivity() != null) {
            ToastUtil.showText(fragment.getAppContext(), result.getMsg());
        }
    }
}
