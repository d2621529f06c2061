/*
 * Stores a successful exercise reply's total, list and domain on GuWenExerciseMainFragment, then
 * calls setupPager. A failed reply shows the server's message as a toast. A null reply, or a
 * fragment that is no longer added, is ignored.
 */
package com.obbelix.bangbang.guwen.ui;

import com.obbelix.bangbang.guwen.model.ClassicalExerciseResponse;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.comm.ToastUtils;

/**
 * A page of the exercises of a classical text: GuWenExerciseMainFragment shows it from its
 * current exercise on.
 */
class ClassicalExerciseListener extends ApiRequest.Listener<ClassicalExerciseResponse> {
    private final GuWenExerciseMainFragment fragment;

    ClassicalExerciseListener(GuWenExerciseMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ClassicalExerciseResponse response) {
        if (response == null || !fragment.isAdded()) {
            return;
        }
        if (!response.isSuccess()) {
            ToastUtils.showToast(fragment.getActivity(), response.getMsg());
            return;
        }
        // All three fields are set before setupPager is called.
        fragment.totalCount = response.getTotal();
        fragment.exercises = response.getList();
        fragment.htmlBaseUrl = response.getDomain();
        fragment.setupPager();
    }
}
