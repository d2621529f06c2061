/*
 * Shows the credit-exchange web page in the inherited web view and changes the title-bar menu to
 * suit whichever page is open. On start, a logged-in user triggers fetchMallUrl, which asks the
 * API for the mall address, stores it in mUrl and loads it. Each page start relabels the menu
 * through updateMenuText. menuListener later branches on mUrl in the same order: points detail,
 * item type 2, item type 1, otherwise share. Item type 2 pages need a bound QQ account:
 * shouldOverrideUrlLoading sends unbound users to BindQQActivity, and a RESULT_OK reply reloads
 * the page.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.CreditMallUrl;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.model.ShareModel;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.utils.NetworkUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分兑换
 * 
 */
public class CreditMallActivity extends BaseWebActivity implements BaseWebActivity.WebViewListener
{

    /**
     * Rules pages opened by menuListener, both under the API base URL: the QB rules for item type
     * 2 and the tel rules for item type 1.
     */
    private static final String qbRulesUrl = ApiUrls.getBaseUrl() + "h5/rules-of-qb.html";
    private static final String telRulesUrl = ApiUrls.getBaseUrl() + "h5/rules-of-tel.html";

    /**
     * 判断菜单显示字符.
     * 
     * @param url
     */
    private void updateMenuText(String url)
    {
        // The checks run in a fixed order, so a points-detail URL gets its label even if it also
        // carries an itemId. Any other URL clears the label and hides the menu. When there is no
        // title bar, every branch does nothing.
        if (isPointsDetail(url))
        {
            if (titleBar != null)
            {
                titleBar.setMenuText("积分明细");
            }
        }
        else if (isItemTypeTwo(url))
        {
            if (titleBar != null)
            {
                titleBar.setMenuText("兑换规则");
            }
        }
        else if (isItemTypeOne(url))
        {
            if (titleBar != null)
            {
                titleBar.setMenuText("兑换规则");
            }
        }
        else
        {
            if (titleBar != null)
            {
                titleBar.setMenuText("");
                titleBar.setMenuVisible(View.GONE);
            }
        }
    }

    private boolean isItemTypeTwo(String url)
    {
        String typeId = parseItemId(url);
        return "2".equals(typeId);
    }

    private boolean isItemTypeOne(String url)
    {

        String typeId = parseItemId(url);
        return "1".equals(typeId);
    }

    /**
     * Returns the text between "itemId=" and the next "&", or up to the end of the URL when no "&"
     * follows. For ".../item?itemId=2&from=list" the split gives "2&from=list", "&" sits at index
     * 1, and the result is "2". Returns null when the URL has no "itemId=" or nothing after it,
     * and both type checks then report false.
     */
    private String parseItemId(String url)
    {
        if (url.contains("itemId"))
        {
            String[] vals = url.split("itemId=");
            if (vals.length > 1)
            {
                String val = vals[1];
                int index = val.indexOf("&");
                if (index > 0)
                {
                    String itemId = val.substring(0, index);

                    return itemId;
                } else {
                    String itemId = val.substring(0, val.length());
                    return itemId;
                }
            }
        }

        return null;

    }

    private void fetchMallUrl()
    {
        Map<String, String> params = new HashMap<String, String>();
        // Posts an empty parameter map to API 1000127. A null reply or null URL leaves mUrl
        // untouched, and an empty URL is stored but not loaded.
        ApiRequest request = new ApiRequest(ApiUrls.getApiUrl("1000127"), params, CreditMallUrl.class, new Response.Listener<CreditMallUrl>()
        {
            @Override
            public void onResponse(CreditMallUrl response)
            {
                if (response != null && response.getUrl() != null)
                {
                    mUrl = response.getUrl();
                    if (!TextUtils.isEmpty(mUrl))
                    {
                        loadWebPage(mUrl);
                    }
                }
            }
        });
        // The reply arrives asynchronously, so mUrl is set some time after onStartLoading has
        // returned.
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    @Override
    protected void onPageStarted(WebView view, String url)
    {
        super.onPageStarted(view, url);
        // Relabelling on page start rather than on finish lets the menu change as soon as a new
        // page begins.
        updateMenuText(url);
    }

    public void showShareDialog(WebView view, String title, String content, String iconUrl, String url)
    {
        ShareModel shareModel = new ShareModel();
        shareModel.setShareType(63);
        shareModel.setTitle(title);
        shareModel.setContent(content);
        shareModel.setImageUrl(iconUrl);
        shareModel.setUrl(url);
        shareModel.setShareFrom(7000);
        // Any visible share dialog is cancelled first, so at most one is on screen before the new
        // one is built from this model.
        if (shareDialog != null && shareDialog.isShowing())
        {
            shareDialog.cancel();
            shareDialog = null;
        }
        shareDialog = new BottomShareDialog(CreditMallActivity.this, shareModel);
        shareDialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {

    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // The mall address is loaded into this view directly and reported as handled by returning
        // true.
        if (mUrl.equals(url))
        {
            view.loadUrl(url);
        }
        else if (isItemTypeTwo(url) && !StringUtils.isNotEmpty(UserSession.getInstance().getQq()))
        {
            // An item type 2 page is not loaded while the session has no QQ. The user goes to bind
            // QQ with request code 10001, and onActivityResult answers that by reloading.
            Intent bindQqIntent = new Intent(this, BindQQActivity.class);
            bindQqIntent.putExtra("bind_status", "bind_qq");
            startActivityForResult(bindQqIntent, 10001);
            return true;
        }
        else
        {
            // All other URLs get the inherited handling and its return value.
            return super.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }

    @Override
    public void onCopyRequested(WebView view, String text)
    {
        // Uses the older android.text ClipboardManager, whose setText replaces the clipboard
        // content with plain text.
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);
        ToastUtil.showToast(getBaseContext(), "已经复制到剪贴板");
    }

    @Override
    public void onPageError(WebView view, String url)
    {

    }

    @Override
    public void menuListener(View view)
    {
        super.menuListener(view);
        // Branches on mUrl, not on the URL that updateMenuText last saw, so the action follows the
        // stored mall address.
        if (isPointsDetail(mUrl))
        {
            // The exchange detail list opens only when a network is available; otherwise a toast
            // explains why nothing happens.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                Intent convertDetailIntent = new Intent(CreditMallActivity.this, ConvertDetailActivity.class);
                startActivity(convertDetailIntent);
            }
            else
            {
                ToastUtil.showToastRes(getApplicationContext(), R.string.convert_centre_no_network_toast);
            }
        }
        else if (isItemTypeTwo(mUrl))
        {
            // Opens a new instance of this activity, passing the rules page in the page_title and
            // page_url extras.
            Intent intent = new Intent(CreditMallActivity.this, CreditMallActivity.class);
            intent.putExtra("page_title", "兑换规则");
            intent.putExtra("page_url", qbRulesUrl);
            startActivity(intent);
        }
        else if (isItemTypeOne(mUrl))
        {
            Intent intent = new Intent(CreditMallActivity.this, CreditMallActivity.class);
            intent.putExtra("page_title", "兑换规则");
            intent.putExtra("page_url", telRulesUrl);
            startActivity(intent);
        }
        else
        {
            // Share is offered only once shareTitle is set. The other share fields are passed as
            // they are and may be null.
            if (shareTitle != null)
            {
                showShareDialog(webView, shareTitle, shareContent, shareImage, shareUrl);
            }
        }
    }

    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();
        // The mall address is requested only for a logged-in user. Otherwise only the inherited
        // start-loading step runs.
        if (isLoggedIn())
        {
            fetchMallUrl();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each of the three request codes reloads the page on RESULT_OK. Other results or codes
        // leave the page as it is, and the base class receives every result afterward.
        if (requestCode == 10001)
        {
            if (resultCode == RESULT_OK)
            {
                reloadPage();//重新加载页面
            }
        }
        else if (requestCode == 10002)
        {
            if (resultCode == RESULT_OK)
            {
                reloadPage();//重新加载页面
            }
        }
        else if(requestCode == 10003) {
        	if (resultCode == RESULT_OK)
            {
        		reloadPage();//重新加载页面
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.instance = this;
    }
}
