/*
 * Turns a hot-keyword response into a plain list of strings for CompSearchFragment. The first
 * flag, set by whoever sends the request, chooses whether the list fills the first panel or goes
 * to switchHotPanel.
 */
package com.obbelix.bangbang.comp.ui;

import com.obbelix.bangbang.comp.model.EssayHotTagBean;
import com.obbelix.bangbang.net.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot search keywords for CompSearchFragment: the first batch fills the first panel, later ones
 * ("换一换") slide in over it.
 */
class HotTagResponseListener extends ApiRequest.Listener<EssayHotTagBean> {
    private final CompSearchFragment fragment;
    private final boolean first;

    HotTagResponseListener(CompSearchFragment fragment, boolean first) {
        this.fragment = fragment;
        this.first = first;
    }

    @Override
    public void onResponse(EssayHotTagBean response) {
        // A null, failed or list-less response, or a fragment no longer attached, leaves both
        // panels as they are.
        if (response == null || !response.isSuccess() || response.getList() == null
                || !fragment.isAdded()) {
            return;
        }
        List<String> keywords = new ArrayList<String>();
        for (EssayHotTagBean.EssayHotTag tag : response.getList()) {
            keywords.add(tag.getKeywords());
        }
        if (first) {
            fragment.fillHotPanel1(keywords);
        } else {
            fragment.switchHotPanel(keywords);
        }
    }
}
