package com.obbelix.bangbang.user.ui;

import android.view.View;

import com.obbelix.pluginbase.corepage.core.CoreAnim;

/**
 * The add row of the class list opens the add-class page; its result comes back as request 10.
 */
class AddClassListener implements View.OnClickListener {

    private final UserClassFragment fragment;

    AddClassListener(UserClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openPageForResult(true, UserAddClassFragment.class.getSimpleName(), null, CoreAnim.slide, 10);
    }
}
