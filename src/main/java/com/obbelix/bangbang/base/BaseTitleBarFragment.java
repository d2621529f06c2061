/*
 * Gives fragment pages a shared title bar: initTitleBar finds the bar in rootView by the tag
 * "comm_titlebar", makes this page its listener and stores it in both fields. The back button pops
 * the page, and the two menu callbacks do nothing unless a subclass overrides them. initTitleBar
 * must run after rootView exists, and setBarTitle and setBarSubTitle do nothing while the bar is
 * still null.
 */
package com.obbelix.bangbang.base;

import android.annotation.SuppressLint;
import android.view.View;

import com.obbelix.bangbang.comm.views.CommObbelixTitleBarView;

/**
 * 带TitleBar的基础页面
 */
@SuppressLint("Registered")
public abstract class BaseTitleBarFragment extends BaseFragment implements CommObbelixTitleBarView.ObbelixTitleBarListener {

    protected CommObbelixTitleBarView obbelixTitleBarView;
    // The same bar, under the name that many pages use.
    protected CommObbelixTitleBarView titleBar;

    @Override
    public void backListener(View v) {
        popToBack();
    }

    public CommObbelixTitleBarView getTitleBar() {
        return obbelixTitleBarView;
    }

    protected void initTitleBar() {
        obbelixTitleBarView = (CommObbelixTitleBarView) rootView.findViewWithTag("comm_titlebar");
        obbelixTitleBarView.setObbelixTitleBarListener(this);
        titleBar = obbelixTitleBarView;
    }

    @Override
    public void menu2Listener(View v) {
        // 由子类实现
    }

    @Override
    public void menuListener(View v) {
        // 由子类实现
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The check covers pages whose initTitleBar never ran, so the bar field is still null.
        if (obbelixTitleBarView != null) {
            obbelixTitleBarView.setObbelixTitleBarListener(null);
        }
    }

    public void setBarSubTitle(CharSequence subTitle) {
        // A null text is ignored and the bar keeps its current subtitle.
        if (subTitle != null && obbelixTitleBarView != null) {
            obbelixTitleBarView.setSubTitle(subTitle.toString());
        }
    }

    public void setBarTitle(CharSequence title) {
        if (title != null && obbelixTitleBarView != null) {
            obbelixTitleBarView.setTitleBarText(title.toString());
        }
    }
}
