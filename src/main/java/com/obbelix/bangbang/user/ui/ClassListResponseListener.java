package com.obbelix.bangbang.user.ui;

import android.view.View;

import com.android.volley.Response;
import com.obbelix.bangbang.user.model.ClassListBean;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

/**
 * The classes of the school's grade fill the list, which shows then; on a failure it shows with
 * only the row for adding a class.
 */
class ClassListResponseListener implements Response.Listener<ClassListBean> {

    private final UserClassFragment fragment;

    ClassListResponseListener(UserClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ClassListBean response) {
        if (fragment.isPageDestroyed()) {
            return;
        }
        fragment.classList.clear();
        if (response != null && response.isSuccess() && response.getClasses() != null) {
            fragment.classList.addAll(response.getClasses());
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtils.show(fragment.getAppContext(), response.getMsg());
        }
        fragment.classAdapter.notifyDataSetChanged();
        fragment.classListView.setVisibility(View.VISIBLE);
    }
}
