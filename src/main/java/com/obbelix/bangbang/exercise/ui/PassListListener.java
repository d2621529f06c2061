package com.obbelix.bangbang.exercise.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.exercise.model.PassList;
import com.obbelix.comm.ToastUtils;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JsonUtils;

import java.util.Collections;

/**
 * The passes of the section: shown in order in the grid, and kept on the device, where the result
 * page raises a pass's stars.
 */
class PassListListener implements Response.Listener<PassList>, Response.ErrorListener {
    private final ExercisePassFragment fragment;

    PassListListener(ExercisePassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(PassList passList) {
        if (fragment.isPageDestroyed()) {
            return;
        }
        fragment.loadingView.setLoaded(true);
        if (passList == null || !passList.isSuccess() || passList.getPassList() == null) {
            ToastUtils.show(fragment.getAppContext(), passList == null ? "加载失败" : passList.getMsg());
            return;
        }
        Collections.sort(passList.getPassList(), fragment.passComparator);
        fragment.passList = passList;
        fragment.passAdapter.setPassList(passList.getPassList());
        fragment.passGrid.setAdapter(fragment.passAdapter);
        try {
            UserPrefs.setPassListJson(JsonUtils.toJson(passList));
        } catch (JSONFormatExcetion e) {
            // not kept: the result page then leaves the stars as they are
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!fragment.isPageDestroyed()) {
            fragment.loadingView.setLoaded(true);
            ToastUtils.show(fragment.getAppContext(), "网络不给力");
        }
    }
}
