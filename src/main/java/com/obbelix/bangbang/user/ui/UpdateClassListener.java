package com.obbelix.bangbang.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obbelix.bangbang.user.model.ClassBean;

/**
 * A class row was picked: its name and member count go back to the page that opened the list.
 */
class UpdateClassListener implements View.OnClickListener {

    private final UserClassFragment fragment;

    UpdateClassListener(UserClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ClassBean bean = (ClassBean) v.getTag();
        Intent data = new Intent();
        data.putExtra("class_name", bean.getName());
        data.putExtra("class_mate_num", bean.getNum());
        fragment.setFragmentResult(Activity.RESULT_OK, data);
        fragment.popToBack();
    }
}
