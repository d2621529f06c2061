/*
 * Runs a web-based points mall inside a fragment. A WebView loads the "page_url" argument after a
 * 300 ms delay, and every navigation goes through handleUrl, which either loads the URL itself or
 * turns paths and markers in it into native actions such as sharing, login, opening another
 * CreditFragment, or popping fragments. Page script calls native code through an object registered
 * as "duiba_app". The activity's fragment list, obtained from hideSoftInput, is treated as a stack
 * whose entry 0 is cast to SignCreditFragment, and the reload flags that fragments set on each
 * other are read in onResume. onPageFinished records currentUrl, which then decides the title-bar
 * menu text and what the menu does.
 */
package com.obbelix.bangbang.act.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.share.BaseShareFragment;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.model.ShareModel;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.List;

/**
 * 积分商城
 */
public class CreditFragment extends BaseShareFragment implements CommBeatLoadingView.OnReloadListener {
    /**
     * web view UserAgent行为标识
     */
    private static final String WEBVIEW_USERAGENT = "Duiba";
    /**
     * 普通登录URL
     */
    private static final String LOGIN_URL = "/client/dblogin";
    /**
     * 分享地址
     */
    private static final String DBA_SHARE = "/client/dbshare";
    /**
     * 新开页面
     */
    private static final String DB_NEW_OPEN = "dbnewopen";

    /**
     * Rules pages that the menu opens for item ids "2" and "1"; both are built once, at class
     * load, from ClientConfig's base URL.
     */
    protected static final String rulesQbUrl = ClientConfig.getBaseUrl() + "h5/rules-of-qb.html";
    protected static final String rulesTelUrl = ClientConfig.getBaseUrl() + "h5/rules-of-tel.html";
    /**
     * Set from the "page_url" argument at creation, then updated by onPageFinished for http(s)
     * pages only, so the about:blank error page never replaces it; handleUrl requires it to be
     * non-null.
     */
    protected String currentUrl;
    /**
     * Filled by setShareParams from a dbshare link; menuListener opens the share dialog only once
     * shareUrl is non-null.
     */
    protected String shareUrl;
    protected String shareImgUrl;
    protected String shareTitle;
    protected String shareContent;
    protected CommBeatLoadingView loadingView;
    protected WebView webView;
    protected ScrollView scrollView;
    /**
     * Read in onResume: reloadOnResume reloads the original "page_url" argument, and reloadPending
     * reloads the current page. signRefreshPending is set on the root fragment by
     * markSignFragmentRefresh and takes priority over both.
     */
    protected Boolean reloadOnResume = false;
    protected Boolean reloadPending = false;
    protected Boolean signRefreshPending = false;
    /**
     * Computed once in onActivityCreated so the suffix is not appended again if that callback runs
     * twice on the same instance.
     */
    private String userAgent;
    /**
     * Written by saveScrollPosition before another page or dialog opens, and read by
     * restoreScrollPosition; both do nothing while scrollView is null.
     */
    private int savedScrollX = 0;
    private int savedScrollY = 0;
    /**
     * Runs the delayed first load; onDestroy clears it so the load cannot run after the WebView is
     * destroyed.
     */
    private Handler handler = new Handler();

    private void setShareParams(String url, String img, String title, String content) {
        shareUrl = url;
        shareImgUrl = img;
        shareContent = content;
        shareTitle = title;
    }

    /**
     * 判断微信是否安装
     */
    private boolean isWeChatInstalled(Context context) {
        // Flag 0 asks for the basic package list only; the loop then compares each package name
        // with a fixed name by exact string match.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm"))
                    return true;
            }
        }

        return false;
    }

    private boolean isItemTwo(String url) {
        String itemId = extractItemId(url);
        return "2".equals(itemId);
    }

    private boolean isItemOne(String url) {
        String itemId = extractItemId(url);
        return "1".equals(itemId);
    }

    /**
     * Returns the text after the first "itemId=" and before the next "&". For example
     * "...?itemId=2&from=a" splits into "...?" and "2&from=a", "&" is at index 1, and the result
     * is "2". A trailing "itemId=1" with no "&" gives "1". A URL containing "itemId" but not
     * "itemId=" gives null. When "&" directly follows the "=", end is 0 and the whole remainder is
     * returned.
     */
    private String extractItemId(String url) {
        String itemId = null;
        if (url != null && url.contains("itemId")) {
            String[] urlValues = url.split("itemId=");
            if (urlValues.length > 1) {
                String itemIdUrl = urlValues[1];
                int end = itemIdUrl.indexOf("&");
                if (end > 0) {
                    itemId = itemIdUrl.substring(0, end);
                } else {
                    itemId = itemIdUrl.substring(0, itemIdUrl.length());
                }
            }
        }
        return itemId;
    }

    /**
     * Shared by the title-bar back button and the hardware back key; it goes back one page in the
     * WebView or closes this fragment with result 99.
     */
    private void goBackOrExit() {
        // 上一页为空白页时直接退出；当前为淘宝登录页时退回到最初页面
        if (webView.canGoBack() && NetWorkUtils.checkNetWork(getApplicationContext())) {
            // Works on a snapshot of the history; an index above 0 guarantees that the previous
            // entry exists.
            WebBackForwardList backList = webView.copyBackForwardList();
            if (backList.getCurrentIndex() > 0) {
                WebHistoryItem webHistoryItem = backList.getItemAtIndex(backList.getCurrentIndex() - 1);
                // A blank previous entry is the placeholder loaded by onReceivedError, so going
                // back would only show an empty page; the fragment closes instead.
                if (webHistoryItem.getUrl().contains("about:blank")) {
                    setFragmentResult(99, new Intent());
                    exitPage();
                    return;
                }
                // Switches from the previous entry to the current one.
                webHistoryItem = backList.getItemAtIndex(backList.getCurrentIndex());
                if (isTaobaoLogin(webHistoryItem.getUrl())) {
                    // From index 3, -3 lands on entry 0, whatever forward entries follow.
                    // canGoBackOrForward guards the jump, and the method returns either way.
                    int steps = -backList.getCurrentIndex();
                    if (webView.canGoBackOrForward(steps)) {
                        webView.goBackOrForward(steps);
                    }
                    return;
                }
            }
        }

        // Reached when the first block did not return. The fragment exits on the home page, when
        // there is no history, or when there is no network; otherwise it steps back exactly one
        // page.
        if (isCurrentHomePage() || !webView.canGoBack() || !NetWorkUtils.checkNetWork(getApplicationContext())) {
            setFragmentResult(99, new Intent());
            exitPage();

        } else {
            webView.goBack();
        }
    }

    /**
     * 判断是否为淘宝登录页
     */
    private boolean isTaobaoLogin(String url) {
        return url.contains("taobao.com/login.htm");
    }

    /**
     * Pops entries from the end of the list down to index 1, leaving entry 0 (the root) in place.
     * With three fragments it pops index 2, then index 1.
     */
    private void popCreditFragments() {
        List<Fragment> fragments = hideSoftInput();
        for (int i = fragments.size() - 1; i > 0; i--) {
            CreditFragment frag = (CreditFragment) fragments.get(i);
            if (frag != null) {
                frag.popToBack();
            }
        }
    }

    private boolean isRecordDetail(String url) {
        if (url == null)
            return false;
        return url.contains("/crecord/recordDetail");
    }

    private void exitPage() {
        popToBack();
    }

    /**
     * Flags every fragment in the list, including this one and the root, so each reloads its
     * current page on its next onResume.
     */
    private void markAllForReload() {
        List<Fragment> fragments = hideSoftInput();
        for (int index = 0, m = fragments.size(); index < m; index++) {
            CreditFragment fragment = (CreditFragment) fragments.get(index);
            if (fragment != null) {
                fragment.reloadPending = true;
            }
        }
    }

    /**
     * Marks the root so its onResume skips its other reload paths, then pops everything above it.
     * Does nothing when the list is empty.
     */
    private void markSignFragmentRefresh() {
         List<Fragment> fragments  = hideSoftInput();
        if (fragments.size() > 0) {
            SignCreditFragment fragm = (SignCreditFragment) fragments.get(0);
            if (fragm != null) {
                fragm.signRefreshPending = true;
            }

            popCreditFragments();
        }
    }

    private boolean isCurrentHomePage() {
        return isHomeUrl(currentUrl);
    }

    /**
     * Returns the activity's fragment list, which callers index as a stack; needs the fragment to
     * be attached, because getActivity must be non-null.
     */
    protected List<Fragment> hideSoftInput() {
        return getActivity().getSupportFragmentManager().getFragments();
    }

    /**
     * 更新页面的加载状态：0 载入网页，1 显示网络错误
     *
     * @param state 加载状态
     */
    protected void updateLoadState(int state) {
        // State 0 hides the error view and reloads currentUrl. State 1 hides the WebView and shows
        // a tappable error whose tap reaches onReload. Any other value does nothing.
        switch (state) {
            case 0:
                loadingView.endLoading(true);
                webView.setVisibility(WebView.VISIBLE);
                webView.loadUrl(currentUrl);
                break;
            case 1:
                webView.setVisibility(WebView.GONE);
                loadingView.setZeroStaticBackgroundClickAble(R.mipmap.comm_location_fail, "网络好像不太好呀，点我刷新");
                break;
        }
    }

    /**
     * The platform calls JavascriptInterface methods on a background thread, so each one posts its
     * work to the UI thread and skips it once the page is destroyed.
     */
    protected void addJsBridge(final WebView webView) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void copyCode(final String code) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPageDestroyed()) {
                            copyToClipboard(webView, code);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void localRefresh(final String url) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPageDestroyed()) {
                            onLocalRefresh(webView, url);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void login() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPageDestroyed()) {
                            onLoginRequest(webView, webView.getUrl());
                        }
                    }
                });
            }

            // Converts the page height to pixels using screen density (300 at density 2.0 gives
            // 600 px) and sets the WebView width to the full screen width.
            @JavascriptInterface
            public void resize(final float height) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPageDestroyed()) {
                            webView.setLayoutParams(new LinearLayout.LayoutParams(getResources()
                                    .getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));
                        }
                    }
                });
            }
        }, "duiba_app");
        // Shows each page's document title in the title bar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String webTitle) {
                setBarTitle(webTitle);
            }
        });
    }

    /**
     * Does nothing here; reached from the bridge's login() and from the dblogin path in handleUrl,
     * so subclasses can override it to sign the user in.
     */
    public void onLoginRequest(WebView webView, String realUrl) {
    }

    /**
     * Any dialog already showing is cancelled first so that only one exists at a time. Channel and
     * source type are fixed values, and the scroll position is saved before the dialog opens.
     */
    public void showShareDialog(WebView webView, String shareUrl, String imgUrl, String title, String content) {
        ShareModel shareModel = new ShareModel();
        shareModel.setChannel(63);
        shareModel.setShareUrl(shareUrl);
        shareModel.setImgUrl(imgUrl);
        shareModel.setTitle(title);
        shareModel.setContent(content);
        shareModel.setSrcType(7000);
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancel();
            shareDialog = null;
        }

        shareDialog = new BottomShareDialog(getActivity(), shareModel);
        saveScrollPosition();
        shareDialog.show();
    }

    /**
     * Uses the same URL tests, in the same order, as menuListener, so the menu label matches the
     * action a tap will run; any other page clears the label and hides the menu.
     */
    protected void updateMenuText(String url) {
        if (isHomeUrl(url)) {
            if (obbelixTitleBarView != null) {
               obbelixTitleBarView.setMenuText("积分明细");
            }
        } else if (isItemTwo(url)) {
            if (obbelixTitleBarView != null) {
                obbelixTitleBarView.setMenuText("兑换规则");
            }
        } else if (isItemOne(url)) {
            if (obbelixTitleBarView != null) {
                obbelixTitleBarView.setMenuText("兑换规则");
            }
        } else {
            if (obbelixTitleBarView != null) {
                obbelixTitleBarView.setMenuText("");
                obbelixTitleBarView.setMenuVisible(View.GONE);
            }
        }
    }

    /**
     * Removes three interface names that the platform WebView can register by itself, so page
     * script cannot call them; only duiba_app is added afterwards.
     */
    protected void configureWebView() {
        webView.removeJavascriptInterface("searchBoxjavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // 设置webview加载策略，默认开启加载图片
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        // zoom,暂时设置为不支持
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(false);

        CookieManager.getInstance().setAcceptCookie(true);

        // Plugin state is set only above the Froyo API level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }

        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setDrawingCacheEnabled(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setSavePassword(false);
        // File access stays off; the two file-URL settings exist only from Jelly Bean, hence the
        // version check.
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Puts the code on the clipboard as plain text and confirms with a toast; called from the
     * bridge's copyCode on the UI thread.
     */
    public void copyToClipboard(WebView webView, String code) {
        ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(code);
        APPUtil.showToast("已经复制到剪贴板");
    }

    /**
     * Home is any URL containing "/chome/index"; null is never home.
     */
    protected boolean isHomeUrl(String url) {
        if (url == null)
            return false;
        return url.contains("/chome/index");
    }

    @Override
    public void backListener(View view) {
        goBackOrExit();
    }

    public void saveScrollPosition() {
        if (scrollView != null) {
            this.savedScrollX = scrollView.getScrollX();
            this.savedScrollY = scrollView.getScrollY();
        }
    }

    public void onLocalRefresh(WebView webView, String cycle) {
    }

    protected void restoreScrollPosition() {
        if (scrollView != null) {
            scrollView.scrollTo(savedScrollX, savedScrollY);
        }
    }

    /**
     * 处理WebView中URI跳转
     *
     * @return true 已自行处理该url，false 交给WebView加载
     */
    protected boolean handleUrl(final WebView webView, String url) {
        boolean result = false;
        // A link to the current page is reloaded directly rather than treated as a new navigation.
        if (currentUrl.equals(url)) {
            webView.loadUrl(url);
            result = true;
        } else if (isItemTwo(url) && !StringUtil.isNotBlank(UserManager.getCurUserProfile().getQQ())) {
            // 请求绑定QQ
            Bundle bundle = new Bundle();
            // Item "2" needs a QQ value on the current profile; when it is blank the bind page
            // opens with request 10001, whose OK result onFragmentResult handles.
            bundle.putString("bind_status", "bind_qq");
            saveScrollPosition();
            openPageForResult("UserBindQQFragment", bundle, CoreAnim.fade, 10001);
            result = true;
        } else if (!StringUtil.isEmpty(url)) {
            Uri u = Uri.parse(url);
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, u);
                startActivity(intent);
                result = true;
            } else if (url.startsWith("weixin://")) {
                // The link is consumed either way, so the WebView never tries to load the weixin
                // scheme itself; without the package only a toast appears.
                if (isWeChatInstalled(getApplicationContext())) {
                    saveScrollPosition();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else
                    APPUtil.showToast("同学你还没有安装微信哦");
                result = true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // The content parameter must split on "|" into exactly four parts: url, image,
                // title, content. "a|b|c|d" fills all four and relabels the menu; other counts are
                // ignored. Java's split drops trailing empty strings, so "a|b|c|" gives three
                // parts and is ignored.
                if (DBA_SHARE.equals(u.getPath())) {
                    String content = u.getQueryParameter("content");
                    if (content != null) {
                        String[] s = content.split("\\|");
                        if (s.length == 4) {
                            setShareParams(s[0], s[1], s[2], s[3]);
                            obbelixTitleBarView.setMenuText("分享");
                        }
                    }
                    result = true;
                } else if (LOGIN_URL.equals(u.getPath())) {
                    // Posted so the login hook runs after shouldOverrideUrlLoading has returned;
                    // it reads the URL from this fragment's WebView.
                    this.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // 登录
                            onLoginRequest(CreditFragment.this.webView, CreditFragment.this.webView.getUrl());
                        }
                    });
                    result = true;
                } else {
                    // Markers are matched in this order because later ones are substrings of
                    // earlier ones: "dbbackrootrefresh" also contains "dbbackroot" and "dbback",
                    // and "dbbackrefresh" contains "dbback".
                    if (url.contains(DB_NEW_OPEN)) {
                        Bundle bundle = new Bundle();
                        // The marker is removed and the rest opens in a new CreditFragment with
                        // request 100.
                        bundle.putString("page_url", url.replace(DB_NEW_OPEN, ""));
                        saveScrollPosition();
                        openPageForResult(CreditFragment.class.getSimpleName(), bundle, CoreAnim.slide, 100);
                    } else if (url.contains("dbbackrefresh")) {
                        // The marker becomes "none" and the URL goes back with result 100; the
                        // opener's onFragmentResult then reloads its own original page_url, not
                        // this URL.
                        String refreshUrl = url.replace("dbbackrefresh", "none");
                        Intent i = new Intent();
                        i.putExtra("page_url", refreshUrl);
                        setFragmentResult(100, i);
                        exitPage();
                    } else if (url.contains("dbbackrootrefresh")) {
                        String refreshUrl = url.replace("dbbackrootrefresh", "none");
                        // With only this fragment it closes itself. Otherwise the root is flagged
                        // to reload its original page on resume, and everything above it is
                        // popped.
                        if (hideSoftInput().size() == 1) {
                            exitPage();
                        } else if (hideSoftInput().size() > 0) {
                            SignCreditFragment signCreditFragment = (SignCreditFragment) hideSoftInput().get(0);
                            signCreditFragment.reloadOnResume = true;

                            popCreditFragments();
                        }
                    } else if (url.contains("dbbackroot")) {
                        String rootUrl = url.replace("dbbackroot", "none");
                        // Same as above, but the root is not flagged for reload.
                        if (hideSoftInput().size() == 1) {
                            exitPage();
                        } else {
                            popCreditFragments();
                        }
                    } else if (url.contains("dbback")) {
                        String dbback = url.replace("dbback", "none");
                        exitPage();
                    } else {

                        // APK links go to the system viewer and are never loaded in the WebView.
                        if (url.endsWith(".apk") || url.contains(".apk?")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, u);
                            startActivity(intent);
                            saveScrollPosition();
                            return true;
                        }

                        // Before an autologin page loads here, every fragment in a multi-page
                        // stack is flagged to reload its own page on its next resume.
                        if (url.contains("autologin") && hideSoftInput().size() > 1) {
                            markAllForReload();
                        }

                        webView.loadUrl(url);
                    }

                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void menuListener(View view) {
        // isFastDoubleClick guards against a repeated tap opening two pages.
        if (!ViewUtil.isFastDoubleClick()) {
            super.menuListener(view);
            // Branches mirror updateMenuText, based on the last finished page's URL.
            if (isHomeUrl(currentUrl)) {
                if (NetWorkUtils.checkNetWork(getApplicationContext())) {
                    saveScrollPosition();
                    openPage(CreditDetailFragment.class.getSimpleName(), null);
                } else {
                    APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
                }
            } else if (isItemTwo(currentUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("page_title", "兑换规则");
                bundle.putString("page_url", rulesQbUrl);
                saveScrollPosition();
                openPage(CreditFragment.class.getSimpleName(), bundle);
            } else if (isItemOne(currentUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("page_title", "兑换规则");
                bundle.putString("page_url", rulesTelUrl);
                saveScrollPosition();
                openPage(CreditFragment.class.getSimpleName(), bundle);
            } else {
                // On any other page the menu shares, but only after a dbshare link has set the
                // parameters.
                if (shareUrl != null) {
                    showShareDialog(webView, shareUrl, shareImgUrl, shareTitle, shareContent);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Appends " Duiba/1.0.7" to the WebView's default agent string.
        if (userAgent == null) {
            userAgent = webView.getSettings().getUserAgentString() + " " + WEBVIEW_USERAGENT + "/1.0.7";
        }
        webView.getSettings().setUserAgentString(userAgent);
        // Arguments are required here and in onCreateView; a blank title leaves the activity title
        // unchanged.
        String pageTitle = getArguments().getString("page_title");
        if (!TextUtils.isEmpty(pageTitle))
            getActivity().setTitle(pageTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.act_credit_mall_fragment, null);
        initTitleBar();
        webView = (WebView) rootView.findViewById(R.id.act_credit_webview);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.comm_web_loadview);
        // The WebView is configured and given its bridge before the client is attached and before
        // any load starts.
        loadingView.hideAllLoading();
        loadingView.setOnReloadListener(this);
        configureWebView();
        addJsBridge(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isPageDestroyed()) {
                    // about:blank is skipped because it is the error placeholder; keeping
                    // currentUrl on the real page lets updateLoadState(0) retry it.
                    if (!url.equals("about:blank")) {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            currentUrl = url;
                            updateMenuText(url);

                            // When a record-detail page finishes loading, the root fragment in the
                            // list performs its own back step.
                            if (isRecordDetail(url) && hideSoftInput().size() > 0) {
                                ((SignCreditFragment) hideSoftInput().get(0)).goBackOrExit();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load, swaps in a blank page and shows the tappable error view.
                if (!isPageDestroyed()) {
                    view.stopLoading();
                    view.loadUrl("about:blank");
                    updateLoadState(1);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, and no override is offered.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }
        });

        currentUrl = getArguments().getString("page_url");
        // The first load is delayed by 300 ms; a null or empty page_url loads nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(currentUrl))
                    webView.loadUrl(currentUrl);
            }
        }, 300);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pending delayed loads are dropped first. The WebView is detached from its parent before
        // destroy and then set to null.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // A successful bind from request 10001 refreshes the root fragment and pops the pages
        // above it.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK)
                markSignFragmentRefresh();
        }
        // Result 100 comes from a child's dbbackrefresh link. A non-null extra reloads this
        // fragment's own original page_url, and reloadOnResume is cleared so onResume does not
        // load it again.
        if (resultCode == 100) {
            Intent i = data;
            if (i.getStringExtra("page_url") != null) {
                currentUrl = getArguments().getString("page_url");
                webView.loadUrl(currentUrl);
                reloadOnResume = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            // Back is always consumed and follows the same path as the title-bar back button.
            case KeyEvent.KEYCODE_BACK:
                goBackOrExit();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onReload() {
        // Without network only a toast appears, and the error view stays up.
        if (NetWorkUtils.checkNetWork(getApplicationContext())) {
            updateLoadState(0);
        } else {
            APPUtil.showToast(getString(R.string.convert_centre_no_network_toast));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Priority is signRefreshPending, then reloadOnResume, then reloadPending, then the script
        // callback. signRefreshPending is not cleared here, so every later resume also takes this
        // branch.
        if (signRefreshPending) {
            reloadOnResume = false;
        } else if (reloadOnResume) {
            currentUrl = getArguments().getString("page_url");
            webView.loadUrl(currentUrl);
            reloadOnResume = false;
        } else if (reloadPending) {
            webView.reload();
            reloadPending = false;
        } else {
            // evaluateJavascript needs KitKat; older versions, or a failure, fall back to a
            // javascript: URL. Either way the page's onDBNewOpenBack runs only if the page defines
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webView.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                } catch (Exception e) {
                    BBLog.w("obbelix", e);
                    webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
                }
            } else {
                webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
            }
        }

    }
}
