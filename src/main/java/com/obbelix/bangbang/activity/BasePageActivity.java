package com.obbelix.bangbang.activity;

import android.view.View;

/**
 * BaseActivity whose page may hide its title bar.
 */
public class BasePageActivity extends BaseActivity {

    public void setTitleBarVisible(boolean visible) {
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
