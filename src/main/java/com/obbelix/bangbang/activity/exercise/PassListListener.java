/*
 * Handles the pass-list request for ExercisePassActivity. A successful list is sorted with the
 * activity's passComparator, stored in activity.passList, handed to the adapter and grid, and then
 * saved as JSON through AccountUtil; a failed response or a network error only shows a toast.
 */
package com.obbelix.bangbang.activity.exercise;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.model.PassList;
import com.obbelix.util.ToastUtil;

import java.util.Collections;

/**
 * The passes of the section: shown in order in the grid, and kept on the device, where the result
 * screen raises a pass's stars.
 */
class PassListListener implements Response.Listener<PassList>, Response.ErrorListener {
    private final ExercisePassActivity activity;

    PassListListener(ExercisePassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PassList passList) {
        // A response arriving after the activity began finishing is dropped before any view is
        // touched.
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingView.setLoadingVisible(true);
        if (passList == null || !passList.isSuccess() || passList.getPassList() == null) {
            ToastUtil.showText(activity, passList == null ? "加载失败" : passList.getMsg());
            return;
        }
        // The response's list is sorted in place before it is stored, so the stored list and the
        // saved JSON are both in passId order.
        Collections.sort(passList.getPassList(), activity.passComparator);
        activity.passList = passList;
        activity.passAdapter.setPassList(passList.getPassList());
        activity.passGrid.setAdapter(activity.passAdapter);
        AccountUtil.savePassListJson(JsonParser.getInstance().toJson(passList));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!activity.isFinishing()) {
            activity.loadingView.setLoadingVisible(true);
            ToastUtil.showText(activity, "网络不给力");
        }
    }
}
