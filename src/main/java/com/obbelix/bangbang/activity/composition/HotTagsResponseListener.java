/*
 * Turns a hot-keyword response into a list of keyword strings for EssaySearchActivity. The first
 * response fills the first panel through setHotPanelOne; once hotPanelOneAdapter exists, later
 * responses go to updateHotPanels instead.
 */
package com.obbelix.bangbang.activity.composition;

import com.obbelix.bangbang.model.EssayHotTagBean;
import com.obbelix.bangbang.net.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot search keywords for EssaySearchActivity: the first batch fills the first panel, later ones
 * slide in over it.
 */
class HotTagsResponseListener extends ApiRequest.Listener<EssayHotTagBean> {
    private final EssaySearchActivity activity;

    HotTagsResponseListener(EssaySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(EssayHotTagBean response) {
        // A null, unsuccessful or list-less response, or a finishing activity, leaves the panels
        // as they are.
        if (response == null || !response.isSuccess() || response.getList() == null
                || activity.isFinishing()) {
            return;
        }
        List<String> keywords = new ArrayList<String>();
        for (EssayHotTagBean.EssayHotTag tag : response.getList()) {
            keywords.add(tag.getKeywords());
        }
        // A null adapter marks that no batch has been shown yet.
        if (activity.hotPanelOneAdapter == null) {
            activity.setHotPanelOne(keywords);
        } else {
            activity.updateHotPanels(keywords);
        }
    }
}
