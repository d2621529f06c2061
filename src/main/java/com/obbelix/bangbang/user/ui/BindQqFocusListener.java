package com.obbelix.bangbang.user.ui;

import android.view.View;

import com.obbelix.bangbang.R;

/**
 * The lines around the QQ field take the link colour while it has focus.
 */
class BindQqFocusListener implements View.OnFocusChangeListener {

    private final UserBindQQFragment fragment;

    BindQqFocusListener(UserBindQQFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int color = hasFocus ? fragment.linkColor : v.getResources().getColor(R.color.listview_line_1);
        fragment.topSpan.setBackgroundColor(color);
        fragment.bottomSpan.setBackgroundColor(color);
    }
}
