/*
 * Shows the student feedback web page for one live order. initView fills the URL template with the
 * uid, teacher id and order id from the arguments. It then registers a JavaScript bridge named
 * "LiveSTCancelActivity" before loading, so the page can call finishActivity, which toasts success
 * and closes. The back key always closes the page instead of going back in web history.
 */
package com.obbelix.bangbang.live.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.comm.ToastUtils;
import com.obbelix.live.LiveLog;

/**
 * 直播学生问题反馈页面
 */

public class LiveSTCancelFragment extends BaseWebFragment {

    // H5反馈页面的url模板
    private String pageUrl = UrlConfig.getBaseUrl() + "h5/feed-live-stu.html?uid=%s&teacherId=%s&orderId=%s";

    // 相应H5页面传来的关闭消息
    public class CancelJsInterface {

        /**
         * The annotation is what exposes this method to page script on API 17 and later.
         */
        @JavascriptInterface
        public void finishActivity() {
            ToastUtils.show(getPageActivity(), getString(R.string.live_submit_comment_success));
            LiveSTCancelFragment.this.popPage();
        }
    }

    // 初始化标题栏和相关的数据
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View v) {
        super.initView(v);
        // 设置标题
        titleBar.setTitleBarText(getString(R.string.live_student_feedback));
        titleBar.setMenuVisible(View.GONE);
        titleBar.setMenu2Visible(View.GONE);

        final Bundle bundle = getArguments();
        String uid = bundle.getString("live_uid");
        // The teacher id defaults to 0 and is formatted through %s. For example, uid "u", teacher
        // id 12 and order "o" give "...?uid=u&teacherId=12&orderId=o"; a missing string argument
        // is written as "null".
        int teacherid = bundle.getInt("live_teacherid", 0);
        String orderid = bundle.getString("live_orderid");

        // 构造H5所需要的url
        pageUrl = String.format(pageUrl, uid, teacherid, orderid);
        LiveLog.e("LiveSTCancelActivity url:" + pageUrl);
        // 监听H5的关闭信号
        webView.addJavascriptInterface(
                new CancelJsInterface(), "LiveSTCancelActivity");
        loadUrl(pageUrl);
    }

    /**
     * Back closes the page and reports the key as handled; every other key returns false and is
     * left to the default handling.
     */
    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return false;
    }


    // 关闭页面
    private void closePage() {
        this.popPage();
    }

    @Override
    protected String getPageCode() {
        return "live_cancel_callback_pv";
    }
}
