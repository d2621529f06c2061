/*
 * Handles each page of ConvertDetailActivity's points-record request and shares the activity's
 * page counter. The counter tells a first load from a load-more, and it moves on only after a good
 * response. Records build up in activity.items and are handed to the adapter as a whole each time,
 * with every group then expanded. An error on the first page shows the no-network view; an error
 * on a later page only toasts, keeping the records already shown.
 */
package com.obbelix.bangbang.activity.setting;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.JifenData;
import com.obbelix.bangbang.model.JifenItem;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

import java.util.List;

/**
 * Hears one page of point records for ConvertDetailActivity: the first page replaces the records,
 * later ones add to them; a page shorter than PAGE_SIZE is the last.
 */
class ScoreLogCallback extends ApiRequest.Listener<JifenData> {

    private final ConvertDetailActivity activity;

    ScoreLogCallback(ConvertDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JifenData data) {
        if (activity.isPageFinishing()) {
            return;
        }
        // finishLoading runs before the success check, so a failed response also ends the list's
        // loading state.
        activity.listView.finishLoading();
        if (data == null || !data.isSuccess()) {
            onErrorResponse((Exception) null);
            return;
        }
        if (activity.page == 1) {
            activity.items.clear();
        }
        List<JifenItem> page = data.list;
        if (page != null) {
            activity.items.addAll(page);
        }
        // The adapter is attached only on the first good response; later pages only refresh its
        // items.
        if (activity.listView.getExpandableListAdapter() == null) {
            activity.listView.setAdapter(activity.adapter);
        }
        activity.adapter.setItems(activity.items);
        // Month groups stay open: their header taps are consumed.
        for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
            activity.listView.expandGroup(i);
        }
        // A page exactly PAGE_SIZE long does not end the list, so one more request can run and may
        // come back empty; a null list ends it too.
        if (page == null || page.size() < ConvertDetailActivity.PAGE_SIZE) {
            activity.listView.setAllLoaded();
        }
        // page only advances after a good response; on an error it keeps its value.
        activity.page++;
        if (activity.items.isEmpty()) {
            activity.loadingView.showBackgroundText(R.mipmap.comm_respage_img_empty, "暂无积分记录");
        } else {
            activity.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (activity.isPageFinishing()) {
            return;
        }
        activity.listView.finishLoading();
        if (activity.page == 1) {
            activity.loadingView.showNoNetwork();
        } else {
            ToastUtil.showToastRes(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
