package com.obbelix.bangbang.activity.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.comm.AppInfoUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity;
import com.obbelix.bangbang.activity.pay.BuyClassPayResultActivity;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.LiveFeedResponse;
import com.obbelix.bangbang.model.LivePayment;
import com.obbelix.bangbang.views.ObbelixDialog;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoinDetailActivity extends BaseActivity
    implements android.view.View.OnClickListener
{
    /**
     * Result codes: 0, and any unlisted code (including the -1 default when the extra is absent),
     * are ignored. Code 1 reloads the page and passes it a true result. Codes 2 and 3 clear joined
     * and pass a false result, and only 2 also shows a failure toast.
     */
    private class PayResultReceiver extends BroadcastReceiver
    {

        public void onReceive(Context context, Intent intent)
        {
            int resultCode= intent.getIntExtra("result", -1);
            if(resultCode == 0)
                return;
            if(resultCode == 1)
            {
                JSONObject jsonobject = JSONParser.parse("result", "true");
                showState(0);
                webView.loadUrl((new StringBuilder()).append("javascript:payResultCallBack(").append(jsonobject.toString()).append(")").toString());
            } else
            if(resultCode == 2)
            {
                joined = false;
                JSONObject jsonobject1 = JSONParser.parse("result", "false");
                webView.loadUrl((new StringBuilder()).append("javascript:payResultCallBack(").append(jsonobject1.toString()).append(")").toString());
                ToastUtil.show(getApplicationContext(), "操作失败，请重试");
            } else
            if(resultCode == 3)
            {
                joined = false;
                JSONObject jsonobject2 = JSONParser.parse("result", "false");
                webView.loadUrl((new StringBuilder()).append("javascript:payResultCallBack(").append(jsonobject2.toString()).append(")").toString());
                return;
            }

        }

        private PayResultReceiver(){}
    }

    /**
     * Alipay flow hooks: failures clear joined so the user can retry and tell the page the result
     * is false, success opens the pay-result screen, and waiting for a result reloads the page.
     */
    private class AliOrderCallback extends AbsAliOrderCallback
    {
        @Override
        protected void onSubmitFailed(Exception e, String code, String description)
        {
            joined = false;
            loadFailedPage();
        }

        @Override
        protected String getOrderInfo()
        {
            // Order info comes from the intent's "appinfo" extra.
            return getIntent().getStringExtra("appinfo");
        }

        @Override
        protected String getSignedInfo()
        {
            return null;
        }

        @Override
        protected String getSignType()
        {
            return null;
        }

        @Override
        protected void submitOrderError(AlipayClient.PayResult alipayResult)
        {
            joined = false;
            loadFailedPage();
        }

        @Override
        protected void finishCurrentActivity()
        {
            CoinDetailActivity.this.finish();
        }

        @Override
        protected String getFeeBackUrl()
        {
            return null;
        }

        @Override
        protected String getPageName()
        {
            return null;
        }

        @Override
        protected void submitOrderSuccess(AlipayClient.PayResult alipayResult)
        {
            loadSuccessPage();
        }

        @Override
        protected void onWaitResult()
        {
            initStatePage();
        }

        @Override
        protected void onSubmitOrder()
        {

        }

        private AliOrderCallback(){}
    }

    /**
     * Only a link with scheme obbelix, host activity and a non-empty goodsNo query parameter is
     * taken over; every other URL, including an obbelix link without goodsNo, gets the default
     * handling.
     */
    private class PayWebViewClient extends WebViewClient
    {

        public boolean shouldOverrideUrlLoading(WebView webview, String s)
        {
            Uri uri = Uri.parse(s);
            String s1 = uri.getHost();
            if (!"obbelix".equalsIgnoreCase(uri.getScheme()))
            {
                return super.shouldOverrideUrlLoading(webview, s);
            }
            if ("activity".equalsIgnoreCase(s1))
            {
                final String goodsNo = uri.getQueryParameter("goodsNo");
                if (TextUtils.isEmpty(goodsNo))
                {
                    return super.shouldOverrideUrlLoading(webview, s);
                }
                // Posted with no delay instead of run inline; returning true keeps the WebView
                // from loading the link itself.
                ObbelixHandler.postDelayed(new Runnable() {

                    public void run()
                    {
                        CoinDetailActivity.this.startPurchase(goodsNo, null, 0.0F);
                    }
                }, 0L);
                return true;
            } else
            {
                return super.shouldOverrideUrlLoading(webview, s);
            }
        }

        private PayWebViewClient(){}
    }

    /**
     * WeChat flow hooks; getCallback returns this object, which is also the response callback that
     * requestWxOrder hands to the order request.
     */
    private class WxOrderCallback extends AbsWxOrderCallback
    {
        @Override
        protected void onSubmitFailed(Exception e, String code, String description)
        {
            joined = false;
            loadFailedPage();
        }

        @Override
        protected void finishCurrentActivity()
        {
            CoinDetailActivity.this.finish();
        }

        @Override
        protected String getPageName()
        {
            return null;
        }

        @Override
        protected void onSubmitOrder()
        {

        }

        @Override
        protected ApiCallback<LivePayment> getCallback()
        {
            return this;
        }

        @Override
        protected String getPayType()
        {
            // Same pay type code that requestWxOrder sends.
            return "201";
        }

        @Override
        protected void submitOrderSuccess(WxClient.PayResult payResult)
        {
            // Success here only reloads the page; it does not open the result screen.
            initStatePage();
        }

        @Override
        protected String getGoodsNo()
        {
            return goods.getGoodsNo();

        }

        @Override
        protected void submitOrderError(WxClient.PayResult payResult)
        {
            ToastUtil.show(getApplicationContext(), "微信返回失败，请稍候重试");
            joined = false;
            loadFailedPage();
        }

        private WxOrderCallback(){}

    }
    /**
     * Set when an order request goes out and cleared by each failure callback, so startPurchase
     * refuses a second purchase while one is pending or after success.
     */
    private boolean joined = false;
    /**
     * Guards unregisterReceiver in onDestroy, because the receiver is only registered when
     * initGoods accepts the goods.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver payResultReceiver;
    LiveFeedResponse.ActivityGoods goods;
    private LinearLayout noNetworkLayout;
    /**
     * Skin values for the pay dialog, filled by applySkin; the colours stay 0 (transparent) if the
     * skin has no such key.
     */
    private int textColor;
    private int lineColor;
    private Drawable.ConstantState backgroundState;
    private WebView webView;


    public CoinDetailActivity() {
        payResultReceiver = new PayResultReceiver();
    }

    /**
     * State 0 shows the page and reloads it, state 1 swaps in the no-network layout, and any other
     * value changes nothing.
     */
    private void showState(int state)
    {
        switch(state){
            case 0:
                webView.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                webView.reload();
                return;
            case 1:
                webView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                break;
        }

    }


    /**
     * Finishes unless the goods from "good_info" has both a non-empty goods number and a non-empty
     * URL; only then are the title set, the result receiver registered and the page loaded.
     * Depends on webView already being found, as onCreate does first.
     */
    private void initGoods() {
        Intent intent = getIntent();
        if (intent == null)
        {
            finish();
        }

        Serializable obj = intent.getSerializableExtra("good_info");
        if(obj == null){
            finish();
        } else{
            goods = (LiveFeedResponse.ActivityGoods)(obj);

            if(!TextUtils.isEmpty(goods.getGoodsNo()) && !TextUtils.isEmpty(goods.getUrl()))
            {
                if (!TextUtils.isEmpty(goods.getActiveName()))
                {
                    titleBar.setTitleBarText(goods.getActiveName());
                } else
                {
                    titleBar.setTitleBarText("一分钱充值");
                }
                IntentFilter intentfilter = new IntentFilter();
                intentfilter.addAction("buy_class_in_wx_callback");
                registerReceiver(payResultReceiver, intentfilter);
                receiverRegistered = true;
                webView.setWebViewClient(new PayWebViewClient());
                webView.loadUrl(goods.getUrl());
            } else
            {
                finish();
            }
        }
    }

    /**
     * Logs the chosen option: 1 for Alipay, 2 for WeChat, as passed by onClick.
     */
    private void reportClick(int positon){
        Map<String,String> maxMap = new HashMap<String, String>();
        maxMap.put("v1",String.valueOf(positon));
        StatisticsUtil.onEvent(getApplicationContext(), "100276", maxMap);
    }

    /**
     * joined is set before the request goes out, so a second link tap is refused while it is
     * pending.
     */
    private void requestWxOrder(String goodsNo){
        joined = true;
        HashMap<String,String> params =new HashMap<String, String>();
        params.put("goodsNo",goodsNo);
        params.put("payType","201");
        params.put("source","19");
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000103"), params,LivePayment.class,new WxOrderCallback());
        RequestManager.getInstance().add(request);
    }

    /**
     * The title shows the price divided by 100, so a price of 150 reads as 1.5. Both payment rows
     * send their clicks to onClick.
     */
    private void showPayDialog() {
        String dialogTitle = "支付"+goods.getPrice()/100f+"元";
        payDialog = new ObbelixDialog(this, dialogTitle, R.layout.view_buy_class_self_pay_dialog, true);
        payDialog.show();
        payDialog.setPositiveSelected(false);
        payDialog.setPositiveText("取消");

        LinearLayout aliLayout = (LinearLayout)payDialog.findViewById(R.id.buy_class_dialog_pay_ali_layout);
        aliLayout.setOnClickListener(this);
        if(backgroundState!=null){
            // newDrawable gives each row its own Drawable from the shared skin state.
            aliLayout.setBackgroundDrawable(backgroundState.newDrawable());
        }
        LinearLayout wxLayout = (LinearLayout)payDialog.findViewById(R.id.buy_class_dialog_pay_wx_layout);
        wxLayout.setOnClickListener(this);
        if(backgroundState!=null){
            wxLayout.setBackgroundDrawable(backgroundState.newDrawable());
        }

        TextView aliTextView = (TextView)payDialog.findViewById(R.id.buy_class_dialog_pay_ali_text);
        aliTextView.setTextColor(textColor);

        TextView wxTextView = (TextView)payDialog.findViewById(R.id.buy_class_dialog_pay_wx_text);
        wxTextView.setTextColor(textColor);

        View line1 = payDialog.findViewById(R.id.buy_class_dialog_pay_line_1);
        line1.setBackgroundColor(lineColor);

        View line3 = payDialog.findViewById(R.id.buy_class_dialog_pay_line_3);
        line3.setBackgroundColor(lineColor);

        View line2 = payDialog.findViewById(R.id.buy_class_dialog_pay_line_2);
        line2.setBackgroundColor(lineColor);

        // The WeChat row and its divider are hidden when the WeChat app package is not installed.
        boolean installed = AppInfoUtils.isAppInstalled(getApplicationContext(), "com.tencent.mm");
        if(!installed){
            wxLayout.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
    }


    private void requestAliOrder(String goodsNo){
        joined = true;
        HashMap<String,String> params =new HashMap<String, String>();
        params.put("goodsNo",goodsNo);
        params.put("payType","101");
        params.put("source","19");
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000103"), params,LivePayment.class,new AliOrderCallback());
        RequestManager.getInstance().add(request);
    }

    /**
     * Refuses with a toast while joined is set; otherwise logs event 100275 and opens the pay
     * dialog, whose row clicks carry the purchase on.
     */
    private void startPurchase(String goodsNo, String status, float value) {
        if(joined){
            ToastUtil.show(getApplicationContext(),"您已参与过该活动");
            return;
        }


        StatisticsUtil.onEvent(getApplicationContext(), "100275", null);
        showPayDialog();
    }

    /** The order was not paid: the page hears so and may offer the purchase again. */
    private void loadFailedPage()
    {
        webView.loadUrl("javascript:payResultCallBack(" + JSONParser.parse("result", "false") + ")");
    }

    /**
     * Hands over to the pay-result screen, which also closes this activity.
     */
    private void loadSuccessPage()
    {
        openPayResult();
    }

    /** The page is shown afresh, with the order's state as the server now has it. */
    private void initStatePage()
    {
        showState(0);
    }

    /**
     * Passes the goods name and price to the result screen and finishes, so Back does not return
     * here.
     */
    protected void openPayResult()
    {
        Intent intent = new Intent(this, BuyClassPayResultActivity.class);
        intent.putExtra("current_class_name", goods.getName());
        intent.putExtra("current_class_price", goods.getPrice());
        startActivity(intent);
        finish();
    }

    /**
     * Reads only the three dialog keys; if the base skin step returns false, the previous values
     * stay.
     */
    @Override
    public boolean applySkin()
    {
        if (!super.applySkin())
        {
            return false;
        }
        List<ConfigStore.SkinAttr> skinattrs = getSkinAttrs();
        if (skinattrs != null)
        {
            SkinManager skinmanager = SkinManager.getInstance(getApplicationContext());
            for (ConfigStore.SkinAttr skinattr : skinattrs)
            {
                if ("dialogTextColor".equals(skinattr.key))
                {
                    textColor = skinmanager.getColor(skinattr.value);
                } else
                if ("dialogLineColor".equals(skinattr.key))
                {
                    lineColor = skinmanager.getColor(skinattr.value);
                } else
                if ("dialogLayoutColor".equals(skinattr.key))
                {
                    backgroundState = skinmanager.getDrawableState(skinattr.value);
                }
            }
        }

        return true;
    }


    /**
     * Each option cancels the dialog first, then sends the order and logs the choice; clicks from
     * other views are ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
            case R.id.buy_class_dialog_pay_ali_layout:
                payDialog.cancel();
                requestAliOrder(goods.getGoodsNo());
                reportClick(1);
                return;
            case R.id.buy_class_dialog_pay_wx_layout:
                payDialog.cancel();
                requestWxOrder(goods.getGoodsNo());
                reportClick(2);
                return;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_datail);
        // webView and noNetworkLayout are looked up before initGoods, which uses webView and may
        // finish the activity.
        webView = (WebView)findViewById(R.id.skin_coin_detail);
        applyWebSettings(webView.getSettings());
        noNetworkLayout = (LinearLayout)findViewById(R.id.active_no_network_layout);
        // Tapping the no-network layout does what showState(0) does: it shows the page and reloads
        // it.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                webView.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });
        initGoods();
    }

    protected void onDestroy()
    {
        // Unregisters before super.onDestroy, and only if initGoods registered the receiver.
        if (receiverRegistered)
        {
            unregisterReceiver(payResultReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }


    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Key code 4 is Back: it steps back through the page history first and only leaves the
        // activity when there is no history left.
        if (i == 4 && webView.canGoBack())
        {
            webView.goBack();
            return true;
        } else
        {
            return super.onKeyDown(i, keyevent);
        }
    }
}
