/*
 * Handles the menu of a collected question. Removing it sends the favourite id to the server and
 * updates the page only after the server answers.
 */
package com.obbelix.bangbang.collect.ui;

import com.android.volley.Response;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ToastUtils;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.HashMap;

/**
 * The title bar menu of a collected question: row 0 changes its subject (the answer comes back
 * as request 1001), row 1 removes it from the collection.
 */
class OptionsItemClickListener implements CommListDialog.OnListDialogItemClickListener {

    private final CollectDetailFragment fragment;

    OptionsItemClickListener(CollectDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            // The subject page is opened with request code 1001 and no arguments.
            fragment.openPageForResult(CollectModifySubjectFragment.class.getSimpleName(), null,
                    CoreAnim.slide, 1001);
        } else if (position == 1) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The question to remove is the one in CollectDetailFragment's static field at the
            // moment of the tap.
            params.put("favId", CollectDetailFragment.currentCollect.getFavId());
            ApiRequest request = new ApiRequest(UrlConfig.getUrl("fav_10007"), params,
                    BBObject.class, new Response.Listener<BBObject>() {
                @Override
                public void onResponse(BBObject response) {
                    // A page closed while the request was under way is left untouched.
                    if (fragment.isPageDestroyed()) {
                        return;
                    }
                    // The question is deleted on the page only when the server reports success.
                    if (response != null && response.isSuccess()) {
                        fragment.deleteCollect();
                        ToastUtils.show(fragment.getAppContext(), "删除成功");
                    } else {
                        ToastUtils.show(fragment.getAppContext(), "删除失败");
                    }
                }
            });
            // The request runs on RequestManager's queue, so the answer comes back later through
            // onResponse.
            RequestManager.getInstance(fragment.getAppContext()).addRequest(request);
        }
    }
}
