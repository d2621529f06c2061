package com.obbelix.bangbang.act.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.model.ActiveUrlBean;
import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.model.ShareModel;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 *
 * @ClassName: ActiveFragment
 * @Description: 活动中心
 */
public class ActiveFragment extends BaseWebFragment {

    /**
     * Last page address delivered by the server; set only in handleActiveUrl after a successful
     * response.
     */
    private String currentUrl = null;
    //用于动态分享
    private ShareModel shareModel = new ShareModel();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBarTitle("活动中心");
        // Hidden at start because there is no share data until an actDetail link has been
        // intercepted.
        getTitleBar().setMenuVisible(View.GONE);
        // Starts the server request for the page address; nothing is loaded until it answers.
        hideSoftInput();
    }

    private void hideSoftInput() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The request sends no parameters; only onResponse and onExcepetion act, and both re-check
        // that the page still exists.
        ObbelixRequest<ActiveUrlBean> request = new ObbelixRequest(ClientConfig.getFullUrl("user_10018"), params, new ObbelixResponse<ActiveUrlBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(ActiveUrlBean response) {
                handleActiveUrl(response);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onExcepetion(String errorMsg) {
                // A response can arrive after the fragment is gone, so no toast or network check
                // runs then.
                if (isPageDestroyed()) {
                    return;
                }
                APPUtil.showToast(errorMsg);
                // Called with 1 here and with 0 after a successful response.
                checkNetWorkAvailable(1);
            }

            private void handleActiveUrl(ActiveUrlBean response) {
                if (isPageDestroyed() || response == null) {
                    return;
                }
                // Only a successful response loads a page; otherwise the server message is shown
                // and the web view is left as it was.
                if (response.isSuccess()) {
                    checkNetWorkAvailable(0);
                    currentUrl = response.getUrl();
                    loadUrl(currentUrl);
                } else {
                    APPUtil.showToast(response.getMsg());
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(request);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected WebViewClient getWebViewClient() {
        // The client holds the fragment through a SoftReference, so it does not keep the fragment
        // from being collected; get() can therefore return null later.
        return new ActiveWebViewClient(new SoftReference<BaseWebFragment>(this));
    }

    private class ActiveWebViewClient extends BaseWebViewClient {

        ActiveWebViewClient(SoftReference<BaseWebFragment> webview) {
            super(webview);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            SoftReference<BaseWebFragment> webFragment = getBaseWebFragment();
            ActiveFragment activeFragment = (ActiveFragment) webFragment.get();
            // Covers both a collected fragment and one whose page is already destroyed.
            if (activeFragment == null || activeFragment.isPageDestroyed()) {
                return;
            }
            // Shows the menu whenever share data exists, for example after an actDetail link has
            // been followed.
            if (activeFragment.shareModel.getShareUrl() != null) {
                activeFragment.getTitleBar().setMenuVisible(View.VISIBLE);
            }
            // No back history means the first page is showing; this check runs after the one
            // above, so it wins when both hold and hides the menu again.
            if (!activeFragment.webView.canGoBack()) {
                activeFragment.getTitleBar().setMenuVisible(View.GONE);
                //回到首页时清除分享信息
                activeFragment.shareModel.setShareUrl(null);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("obbelix://xuebajun?view=actDetail")) {
                Uri uri = Uri.parse(url);
                String shareUrl = uri.getQueryParameter("url");
                String shareTitle = uri.getQueryParameter("title");
                String shareDesc = uri.getQueryParameter("desc");
                String thumb = uri.getQueryParameter("thumb");
                String shareChannel = uri.getQueryParameter("channel");
                // Without a url parameter the link is not treated as a share link and goes to the
                // base client.
                if (shareUrl != null) {
                    shareModel.setShareUrl(shareUrl);
                    shareModel.setTitle(shareTitle);
                    shareModel.setContent(shareDesc);
                    shareModel.setImgUrl(thumb);
                    try {
                        shareModel.setChannel(Integer.parseInt(shareChannel));
                    } catch (NumberFormatException e) {
                        // Missing or non-numeric channel: keep the current channel value.
                    }
                    getTitleBar().setMenuIcon(R.drawable.comm_his_share_selector);
                    getTitleBar().setMenuVisible(View.VISIBLE);
                    loadUrl(shareUrl);
                    // Returning true keeps the web view from navigating to the custom-scheme link
                    // itself.
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void menuListener(View v) {
        super.menuListener(v);
        openShareDialog();
    }

    private void openShareDialog() {
        // An open dialog is cancelled first so only one dialog is shown and it reflects the
        // current shareModel.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancel();
            shareDialog = null;
        }
        if (shareModel != null) {
            shareDialog = new BottomShareDialog(getActivity(), shareModel);
            shareDialog.show();
        }
    }

    /**
     * 重新加载页面
     */
    @Override
    public void onReload() {
        // Reload asks the server for the address again rather than reloading the current page.
        hideSoftInput();
    }

    /**
     * 返回按钮监听
     */
    @Override
    public void backListener(View v) {
        // Steps back through web history first; only on the first page does back leave the
        // fragment.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.backListener(v);
        }
    }
}
