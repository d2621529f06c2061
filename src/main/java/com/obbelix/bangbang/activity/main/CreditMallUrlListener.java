/*
 * Opens the points mall screen at the address from the server under a fixed title; nothing happens
 * if the fragment is unavailable, the answer is null or failed, or the address is empty.
 */
package com.obbelix.bangbang.activity.main;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.obbelix.bangbang.activity.setting.CreditMallActivity;
import com.obbelix.bangbang.model.CreditMallUrl;

/**
 * Opens the points mall at the address the server gives.
 */
class CreditMallUrlListener implements Response.Listener<CreditMallUrl> {

    private final SettingFragment fragment;

    CreditMallUrlListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(CreditMallUrl mallUrl) {
        // The fragment check comes first because getActivity and startActivity need an attached
        // fragment.
        if (fragment.isUnavailable() || mallUrl == null || !mallUrl.isSuccess()
                || TextUtils.isEmpty(mallUrl.getUrl())) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), CreditMallActivity.class);
        intent.putExtra("page_title", "积分商城");
        intent.putExtra("page_url", mallUrl.getUrl());
        fragment.startActivity(intent);
    }
}
