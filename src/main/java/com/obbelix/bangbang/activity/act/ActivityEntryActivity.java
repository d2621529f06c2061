/*
 * Opens a configurable event page in a WebView, built from an ActivityEntry in the "ActivityEntry"
 * intent extra. Without an entry the screen finishes at once. For show type 1 the page becomes a
 * centred card with a close button and no title bar, sized from the screen metrics. Links whose
 * part before '?' equals the share function address are caught; their query becomes a ShareModel
 * shown in a bottom share dialog. Load errors show a retry layout, Back walks the WebView history,
 * and every finish returns RESULT_OK with a fade transition.
 */
package com.obbelix.bangbang.activity.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.model.ActivityEntry;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.model.ShareModel;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可配置的活动WebViews
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivityEntryActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ActivityEntryActivity.class.getSimpleName();

    private static final int VIEW_STATE_CONTENT = 0;
    private static final int VIEW_STATE_NETWORK_ERROR = 1;

    private ActivityEntry entry;

    private WebView webView;

    private View closeButton;

    private LinearLayout noNetworkLayout;

    private ShareModel shareModel;

    private BottomShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_entry);

        entry = (ActivityEntry) getIntent().getSerializableExtra("ActivityEntry");

        Serializable serializable = getIntent().getSerializableExtra("share_model");
        if (serializable != null) {
            shareModel = (ShareModel) serializable;
        }

        // Checked before any view is touched, so the entry is non-null for the rest of the
        // activity, including inside the retry listener.
        if (entry == null) {
            finish();
            return;
        }

        titleBar.setTitleBarText(entry.getTitle());

        webView = (WebView) findViewById(R.id.skin_activity_webview);

        noNetworkLayout = (LinearLayout) findViewById(R.id.active_no_network_layout);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewState(VIEW_STATE_CONTENT);
                // loadUrl follows the reload in setViewState, so the entry address is what ends up
                // loaded.
                webView.loadUrl(entry.getUrl());
            }
        });

        // Only show type 1 changes the layout. Every other value keeps the full-screen page with
        // the title bar. Case 1 falls through into default, which just breaks.
        switch (entry.getShowType()) {
            case 1:
                DisplayMetrics metrics = new DisplayMetrics();

                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Example on a 1080x1920 screen: the side margins are 54 and the starting vertical
                // margin is 192. The card is 972 wide and 972*3/2 = 1458 tall. Since 1920 > 1458,
                // the vertical margin becomes (1920 - 1458) / 2 = 231, which centres a card whose
                // height is 3/2 of its width.
                int horizontalMargin = (int) (metrics.widthPixels * 0.05);
                int verticalMargin = (int) (metrics.heightPixels * 0.1);

                int displayHeight = (metrics.widthPixels - 2 * horizontalMargin) * 3 / 2;
                // When the screen is not taller than the card height, the 10% vertical margin is
                // kept.
                if (metrics.heightPixels > displayHeight)
                    verticalMargin = (metrics.heightPixels - displayHeight) / 2;

                closeButton = findViewById(R.id.activity_close);
                closeButton.setVisibility(View.VISIBLE);

                titleBar.setVisibility(View.GONE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();

                lp.leftMargin = horizontalMargin;
                lp.topMargin = verticalMargin;
                lp.rightMargin = horizontalMargin;
                lp.bottomMargin = verticalMargin;
                webView.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
                // The close button's top and right margins are 27 pixels less than the web view's:
                // 204 and 27 in the example above.
                lp.topMargin = verticalMargin - 27;
                lp.rightMargin = horizontalMargin - 27;
                closeButton.setLayoutParams(lp);

                closeButton.setOnClickListener(this);
            default:
                break;
        }

        initWebSettings(webView.getSettings());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // 拦截点击分享按钮的URL
                if (ApiUrls.URL_FUNCTION_SHARE.equals(url.split("\\?")[0])) {
                    handleShareUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Errors hide the web view and show the retry layout in its place.
                setViewState(VIEW_STATE_NETWORK_ERROR);

            }

        });
        webView.setWebChromeClient(new ChromeClient());
        webView.loadUrl(entry.getUrl());
    }

    /**
     * @param view 点击触发
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps back in the WebView only when it has history. Otherwise the normal key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void menuListener(View view) {
        super.menuListener(view);
    }

    @Override
    public void finish() {
        // Every call to finish reports RESULT_OK with no data to the caller.
        setResult(RESULT_OK, null);
        super.finish();
        // Called after super.finish so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    private void setViewState(int viewState) {
        switch (viewState) {
            case VIEW_STATE_CONTENT:
                webView.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                webView.reload();
                break;

            case VIEW_STATE_NETWORK_ERROR:
                webView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Stamps the model with the entry's activity id and source 1000. A dialog that is still
     * showing is cancelled first, so only one is open.
     */
    private void showShareDialog(final ShareModel s) {
        if (entry != null)
            s.setActivityId(entry.getActivityId());
        s.setSource(1000);
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancel();
            shareDialog = null;
        }
        shareDialog = new BottomShareDialog(ActivityEntryActivity.this, s);
        shareDialog.show();
    }

    /**
     * 处理分享URL
     *
     * @param url 分享URL
     */
    public void handleShareUrl(String url) {
        URI httpUrl = URI.create(url);
        // Parses the query into name/value pairs, decoded as UTF-8. Example: "?a=1&b=2" gives the
        // pairs a=1 and b=2, which the loop below turns into {"a":"1","b":"2"}.
        List<NameValuePair> pairs = URLEncodedUtils.parse(httpUrl, "UTF-8");

        JSONObject jsonObject = new JSONObject();
        for (NameValuePair pair : pairs) {
            try {
                // A repeated name overwrites the earlier value, so the last one wins.
                jsonObject.put(pair.getName(), pair.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ShareModel shareModel = null;
        try {
            // The pairs go through JSON so the shared parser can map names onto ShareModel fields.
            // If parsing throws, the model stays null and no dialog appears.
            shareModel = JsonParser.getInstance().fromJson(jsonObject.toString(), ShareModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (shareModel != null) {
            showShareDialog(shareModel);
        }
    }
}
