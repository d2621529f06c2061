/*
 * Shows a complaint web page in this fragment's web view, with the URL built from three fragment
 * arguments, and lets that page end the flow through a JavaScript bridge. Once the page reports a
 * submission, the bridge shows a toast, sets a RESULT_OK result carrying "live_complained" = true
 * and finishes the fragment. The back key finishes it without setting a result.
 */
package com.obbelix.bangbang.live.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.comm.ToastUtils;
import com.obbelix.live.LiveLog;

public class LiveTCCancelFragment extends BaseWebFragment {
    /**
     * Template with three %s slots filled once in initView, in the order uid, teacherId, orderId.
     */
    private String complaintUrl = com.obbelix.bangbang.api.ApiUrls.getH5BaseUrl() + "h5/feed-complaint.html?uid=%s&teacherId=%s&orderId=%s";


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View v) {
        super.initView(v);
        titleBar.setTitleBarText(getString(R.string.live_complain));
        titleBar.setMenuVisible(View.GONE);
        titleBar.setMenu2Visible(View.GONE);
        Bundle bundle = getArguments();
        String uid = bundle.getString("live_uid");
        // A missing teacher id becomes 0, and %s prints the int in decimal, so 42 gives
        // "teacherId=42".
        int teacherId = bundle.getInt("live_teacherid", 0);
        String orderId = bundle.getString("live_orderid");
        // Overwrites the template with the filled URL, so a later initView call has no %s slots
        // left and reuses the first URL.
        complaintUrl = String.format(complaintUrl, uid, teacherId, orderId);
        LiveLog.e("LiveTCCancelActivity url:" + complaintUrl);
        // The page's script must use the name "LiveTCCancelActivity", and the bridge is added
        // before loadUrl so the first page load can see it.
        webView.addJavascriptInterface(new ComplaintJsBridge(), "LiveTCCancelActivity");
        loadUrl(complaintUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the back key is consumed. Every other key returns false and is left to other
        // handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishFragment();
            flag = true;
        }
        return flag;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    public class ComplaintJsBridge {

        @JavascriptInterface
        public void finishActivity() {
            ToastUtils.show(getHostActivity(), "提交成功");
            Intent intent = new Intent();
            intent.putExtra("live_complained", true);
            setResult(Activity.RESULT_OK, intent);
            finishFragment();
        }
    }
}
