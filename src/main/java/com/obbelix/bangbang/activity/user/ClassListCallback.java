package com.obbelix.bangbang.activity.user;

import android.view.View;

import com.android.volley.Response;
import com.obbelix.bangbang.model.ClassListBean;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

/**
 * The classes of the school's grade fill the grid, which shows then; on a failure it shows with
 * only the cell for adding a class.
 */
class ClassListCallback implements Response.Listener<ClassListBean> {

    private final ClassActivity activity;

    ClassListCallback(ClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ClassListBean response) {
        activity.classes.clear();
        if (response != null && response.isSuccess() && response.getClasses() != null) {
            activity.classes.addAll(response.getClasses());
        } else if (response != null && StringUtils.isNotEmpty(response.getMsg())) {
            ToastUtil.show(activity.getApplicationContext(), response.getMsg());
        }
        activity.adapter.notifyDataSetChanged();
        activity.gridView.setVisibility(View.VISIBLE);
    }
}
