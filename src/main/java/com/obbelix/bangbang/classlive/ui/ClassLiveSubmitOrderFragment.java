/*
 * Drives the order page for one live-class package. onActivityCreated reads the package name,
 * goods number, success URL and price from the arguments, and the two payment rows set payWay. The
 * buy button then builds an OrderInfo for the chosen channel and hands it to a new PaymentManager.
 * The outcome arrives as a PaymentCompletedEvent over EventBus, which this fragment receives only
 * between onAttach and onDetach. A success opens the success page for result with request code
 * 103, and a RESULT_OK for that code closes this fragment.
 */
package com.obbelix.bangbang.classlive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.pay.common.OrderInfo;
import com.obbelix.bangbang.pay.common.PaymentManager;
import com.obbelix.bangbang.comm.pay.PaymentCompletedEvent;
import com.obbelix.bangbang.pay.ui.PaySubmitOrderFragment;
import com.obbelix.comm.AppUtils;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.DecimalFormat;

/**
 * Order page for a live class. It shows the package name and price from the arguments, lets the
 * user pick Alipay or WeChat, and starts payment through PaymentManager. It closes itself once the
 * success page returns RESULT_OK.
 */
public class ClassLiveSubmitOrderFragment extends BaseTitleBarFragment implements
        View.OnClickListener {
    private TextView priceView;
    private TextView packageNameView;
    /**
     * Only one box is checked at a time for codes 0 and 1; updatePayWayChecks keeps them in step
     * with payWay.
     */
    private CheckBox wxCheckBox, aliCheckBox;
    // 支付方式: 0 支付宝, 1 微信
    private int payWay = 0;  // 默认支付宝支付
    /**
     * Set from the arguments in onActivityCreated. It becomes the order's goodsNo and is also
     * passed on to the success page.
     */
    private String goodsNo;// 支付的商品编号
    /**
     * If this is null or empty, a successful payment opens no success page, so this fragment stays
     * open.
     */
    private String successUrl;

    /**
     * Code 0 checks only Alipay and code 1 checks only WeChat. Any other value clears both boxes.
     */
    private void updatePayWayChecks(int payWay) {
        if (payWay == 0) {
            aliCheckBox.setChecked(true);
            wxCheckBox.setChecked(false);
        } else if (payWay == 1) {
            aliCheckBox.setChecked(false);
            wxCheckBox.setChecked(true);
        } else {
            aliCheckBox.setChecked(false);
            wxCheckBox.setChecked(false);
        }
    }

    /**
     * Uses the same 0/1 codes as payWay and updatePayWayChecks. Any other value starts no payment.
     */
    private void payByWay(int way) {
        switch (way) {
            case 0:// alipay
                payWithAlipay(goodsNo);
                break;

            case 1:// weixin
                payWithWechat(goodsNo);
                break;

            default:
                break;
        }
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(String info) {
        // PaymentManager needs the activity. While detached, the tap is dropped without feedback.
        if (getActivity() != null) {
            // A new OrderInfo and PaymentManager are built on every tap. Source and pay type come
            // from the Alipay values of the PaySubmitOrderFragment enums, paired with the "alipay"
            // channel name.
            OrderInfo order = new OrderInfo();
            order.goodsNo = info;
            order.source = PaySubmitOrderFragment.SourceEnum.sourceAliPaySelf
                    .getSource();
            order.payType = PaySubmitOrderFragment.PayTypeEnum.payTypeAliApp.getPayType();
            PaymentManager manager = new PaymentManager(getActivity(), "alipay");
            manager.setOrderInfo(order);
            manager.pay();
        }
    }

    /**
     * 微信支付
     */
    private void payWithWechat(String info) {
        // The WeChat app package is checked first. Without it the user only gets a toast and no
        // order is built.
        if (!AppUtils.isAppInstalled(getAppContext(), "com.tencent.mm")) {
            ToastUtils.show(getAppContext(), "手机没有安装微信哦");
        } else {
            if (getActivity() != null) {
                OrderInfo order = new OrderInfo();
                order.goodsNo = info;
                // Same steps as the Alipay path, but with the WeChat enum values and the "wechat"
                // channel name.
                order.source = PaySubmitOrderFragment.SourceEnum.sourceWxPaySelf.getSource();
                order.payType = PaySubmitOrderFragment.PayTypeEnum.payTypeWxApp.getPayType();
                PaymentManager manager = new PaymentManager(getActivity(), "wechat");
                manager.setOrderInfo(order);
                manager.pay();
            }
        }
    }

    /**
     * Runs for every PaymentCompletedEvent posted while this fragment is registered. Only SUCCESS
     * is acted on; any other result leaves the page as it is.
     */
    @Subscribe
    public void onEvent(PaymentCompletedEvent event) {
        switch (event.getResult()){
            case SUCCESS:
                onPaySuccess();
                break;
            default:
                break;
        }
    }

    private void onPaySuccess() {
        if (!TextUtils.isEmpty(successUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("live_class_pay_url", successUrl);
            bundle.putString("live_class_pay_title", "购买成功");
            bundle.putString("live_class_pay_goodsno", goodsNo);
            // Request code 103 must match the check in onFragmentResult, which closes this page.
            openPageForResult(false, ClassLivePaySuccessFragment.class.getSimpleName(), bundle,
                    CoreAnim.slide, 103);
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs arguments to be set, because getArguments() is dereferenced without a null check.
        // The views exist by now because onCreateView has already run.
        packageNameView
                .setText(getArguments().getString("class_live_pay_name"));
        goodsNo = getArguments().getString("class_live_pay_goodsno");
        successUrl = getArguments().getString("class_live_pay_sucess_url");
        showPrice();
    }

    @Override
    public void onAttach(Activity activity) {
        // Registering here and unregistering in onDetach limit payment events to the time this
        // fragment is attached.
        super.onAttach(activity);
        // 注册event
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classlive_alipay_way_layout:
                payWay = 0;
                updatePayWayChecks(payWay);
                break;
            case R.id.classlive_wxpay_way_layout:
                payWay = 1;
                updatePayWayChecks(payWay);
                break;
            case R.id.classlive_buy_classlive_btn:
                // The fast-click check stops a quick double tap from starting two payments.
                if (!ClickUtils.isFastClick()) {
                    payByWay(payWay);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.classlive_submit_order_fragment, null);
        initTitleBar();
        wxCheckBox = (CheckBox) rootView
                .findViewById(R.id.classlive_submit_order_wx_checkbox);
        aliCheckBox = (CheckBox) rootView
                .findViewById(R.id.classlive_submit_order_ali_checkbox);
        packageNameView=(TextView)rootView.findViewById(R.id.classlive_select_package_name_tv);
        priceView=(TextView)rootView.findViewById(R.id.classlive_package_price_tv);
        rootView.findViewById(R.id.classlive_alipay_way_layout).setOnClickListener(this);
        rootView.findViewById(R.id.classlive_wxpay_way_layout).setOnClickListener(this);
        rootView.findViewById(R.id.classlive_buy_classlive_btn).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    private void showPrice(){
        // The argument holds cents as a string. For example, "1990" parses to 1990, becomes 19.9
        // after dividing by 100, and shows as 19.90 after the currency sign. A value that does not
        // parse as a number leaves the price view unchanged.
        String priceStr=getArguments().getString("class_live_pay_price");
        try {
            float price = Float.parseFloat(priceStr);

            price=price/100;

            DecimalFormat decimalFormat = new DecimalFormat("0.00");

            priceView.setText("\uffe5"+decimalFormat.format(price));
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void backListener(View v) {
        finishFragment();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only RESULT_OK from the success page opened in onPaySuccess closes this page; other
        // results change nothing.
        if (requestCode == 103
                && resultCode == Activity.RESULT_OK) {
            finishFragment();
        }
    }
}
