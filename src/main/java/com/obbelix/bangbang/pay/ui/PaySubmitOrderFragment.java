/*
 * Drives the order-submission screen: it reads the goods number, name, price and source from its
 * arguments or saved state and shows the price. It loads coupons through a CardCouponPresenter and
 * lets the user pick Alipay, WeChat or phone-bill payment. Self payment builds an OrderInfo and
 * hands it to a PaymentManager. Parent payment first asks the server for a scan payment and then
 * opens PayParentFragment. For goodsSource 2 a pre-purchase check request runs before either path.
 * EventBus events, registered in onCreate and unregistered in onDestroy, send successful payments
 * to a result page and reload coupons after a coupon is attached to an order.
 */
package com.obbelix.bangbang.pay.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.CardCouponsBean;
import com.obbelix.bangbang.comm.pay.PaymentCompletedEvent;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.pay.PayResources;
import com.obbelix.bangbang.pay.common.OrderInfo;
import com.obbelix.bangbang.pay.common.PaymentAddEvent;
import com.obbelix.bangbang.pay.common.PaymentManager;
import com.obbelix.bangbang.pay.couponmodel.CardCouponPresenter;
import com.obbelix.bangbang.pay.couponmodel.CardCouponSource;
import com.obbelix.bangbang.pay.couponmodel.CardCouponView;
import com.obbelix.bangbang.pay.model.LivePayment;
import com.obbelix.bangbang.pay.model.PayPreparePurchase;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for its own views and as the CardCouponView that the presenter calls back
 * through onCouponsLoaded; all payment and coupon state lives in the fields below and is shared by
 * the click, network and result callbacks.
 */
public class PaySubmitOrderFragment extends BaseTitleBarFragment implements
        View.OnClickListener, CardCouponView {

    /**
     * The three request codes are matched in onFragmentResult to tell which child page returned;
     * they must stay distinct from each other.
     */
    private final int couponRequestCode = 102;// 选择现金券请求码
    private final int payResultRequestCode = 103;// 支付成功返回码
    private final int payParentRequestCode = 101;// 家长支付请求码

    private TextView packageNameText; // 课程包/套餐/自动续费名称
    private TextView descText;  // 自动续费介绍
    private TextView priceText; // 课程包/套餐/自动续费价格
    private TextView preferentialValueText;//课程包/套餐/自动续费优惠机制
    private TextView totalValueText; // 总计金额
    private TextView actuallyPaidText; // 实际付款
    private View preferentialLayout; // 课程包/套餐优惠机制布局

    private ImageView couponIcon; //现金券图标
    private ImageView couponGuide; //现金券跳转按钮
    private TextView cardCouponText;// 现金券/不适用/不可用内容

    private CheckBox protocolCheckBox; // 同意充值协议
    private CheckBox wxCheckBox;  //微信支付复选框
    private CheckBox aliCheckBox;  //支付宝支付复选框
    private CheckBox mobileCheckBox; // 话费机支付勾选框

    private View aliWayLayout; //支付宝支付布局
    private View wxWayLayout;   //微信支付布局
    private View mobileWayLayout; // 话费支付布局
    private View parentPayButton;
    private View selfPayButton;
    private String goodsNo = ""; // 课程包/套餐/自动续费编号
    private String goodsName = ""; // 课程包/套餐/自动续费名称
    private String goodsDesc; // 课程包/套餐/自动续费介绍
    /**
     * Held in the smallest currency unit: every display divides it by 100, so 9900 shows as
     * ￥99.00.
     */
    private float goodsPrice = 0; // 课程包/套餐/自动续费价格
    private int goodsSource = 0; // 课程包/套餐/自动续费来源 1：套餐；2：自动续费；其它都表示课程包
    private String payResultUrl; //支付成功后直接跳转的页面
    /**
     * initPayWay also understands 3 (no phone bill) and 7 (all three ways shown).
     */
    private int payChannel; //支付通道支持范围，1：仅微信；2：仅支付宝
    /**
     * Read by hideUnusedPayButton: 1 hides the self-pay button, 2 hides the parent-pay button, any
     * other value shows both.
     */
    private int payType; // 支付方式
    /**
     * A value of 1 adds an extra analytics event to each pay-button click.
     */
    private int activityFrom; // 来源
    /**
     * -1 means no coupon; requestPayment only sends a ticketId when the id is above 0, while the
     * self-pay paths copy it into OrderInfo as is.
     */
    private int selectedCouponId = -1;// 选中的现金券ID
    private float selectedCouponAmount = 0;//现金券金额
    /**
     * Copied from selectedCouponAmount at the start of every coupon load, so after a reload
     * triggered by PaymentAddEvent it still holds the amount that applied to the order just
     * placed; openResultPage subtracts it from the price.
     */
    private float previousCouponAmount = -1;
    private int payWay = 0; // 支付方式(0:支付宝 1:微信 2:话费支付)
    /**
     * Remembers the previous pay way so selectPayWay can tell when the user leaves phone-bill
     * payment and the coupon row must be restored.
     */
    private int lastPayWay;
    private CardCouponSource couponPresenter;
    /**
     * Last coupon state other than COUPON_DISALLOW; phone-bill payment shows DISALLOW without
     * overwriting this, so switching back can restore the earlier state.
     */
    private CouponStatus couponStatus;


    /**
     * 支付渠道
     */
    public enum SourceEnum {
        // 月支付支付宝本人支付：13 课程包支付宝本人支付：5 月支付支付宝家长扫码支付：16 课程包支付宝家长扫码支付：8
        // 月支付微信家长扫码支付：15 课程包微信家长扫码支付：7 月支付微信本人支付：14 课程包微信人支付：6
        sourceAliPayMonthSelf("13"), sourceAliPaySelf("5"), sourceAliPayMonthParent("16"), sourceAliPayParent("8"), sourceWxPayMonthParent(
                "15"), sourceWxPayParent("7"), sourceWxPayMonthSelf("14"), sourceWxPaySelf("6"), sourceMobilePay("30");
        private String source;

        SourceEnum(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }
    }

    /**
     * 支付方式
     *
     */
    public enum PayTypeEnum {
        /**
         * The Scan codes go with parent payment, the App codes with self payment, and the Mobile
         * code with phone-bill payment; the value is sent to the server or placed in
         * OrderInfo.payType.
         */
        payTypeAliApp("101"), payTypeAliScan("102"), payTypeWxApp("201"), payTypeWxScan("202"), payTypeMobile("702");
        ;
        private String payType;

        private PayTypeEnum(String payType) {
            this.payType = payType;
        }

        public String getPayType() {
            return payType;
        }
    }

    /**
     * requestPayment calls exactly one of these once the server answers and the page is still
     * alive; no method is called when the request raises an exception.
     */
    private interface PayCallback {
        void onPaymentAvailable(LivePayment livePayment);

        void onPaymentUnavailable(LivePayment livePayment);
    }


    // Button listener
    public void onClick(View v) {
        // Dispatches on view id; pay-way rows only switch selection, while the two pay buttons
        // require the protocol checkbox to be ticked before anything is sent.
        int vid = v.getId();

        if (vid == PayResources.PayId.pay_alipay_way_layout) {
            selectPayWay(0);
        } else if (vid == PayResources.PayId.pay_wxpay_way_layout) {
            selectPayWay(1);
        } else if (vid == PayResources.PayId.pay_mobile_way_layout) {//话费支付布局
            selectPayWay(2);
        } else if (vid == PayResources.PayId.pay_buy_class_btn_parent_btn) { //家长支付
            // Parent payment is ignored while phone-bill payment is selected; selectPayWay also
            // greys the button out for that case.
            if (payWay != 2) {//话费支付不支持家长支付
                // Drops repeat taps within 2000 ms so a double tap cannot start two scan-payment
                // requests.
                if (!ViewUtil.isFastDoubleClick(2000L)) {
                    if (!protocolCheckBox.isChecked()) {
                        APPUtil.showToast(getResources().getString(PayResources.PayString.pay_please_select_agreement));
                    } else {
                        UserEventHandler.addEvent(new UserEvent("pay_order_parent_pay_click"));
                        if (activityFrom == 1) {
                            UserEventHandler.addEvent(new UserEvent("pay_out_of_balance_parent_click"));
                        }
                        // Monthly goods first run the pay_10016 pre-purchase check; mode 2 comes
                        // back through payBySelection to payByParent, possibly after the
                        // time-conflict dialog.
                        if (goodsSource == 2) {
                            requestPurchase(2);
                        } else {
                            payByParent();
                        }
                    }
                }
            }
        } else if (vid == PayResources.PayId.pay_buy_class_btn_self_btn) { // 自己支付
            if (!protocolCheckBox.isChecked()) {
                APPUtil.showToast(getResources().getString(PayResources.PayString.pay_please_select_agreement));
            } else {
                UserEventHandler.addEvent(new UserEvent("pay_order_self_pay_click"));
                if (activityFrom == 1) {
                    UserEventHandler.addEvent(new UserEvent("pay_out_of_balance_self_click"));
                }

                // Mode 1 makes payBySelection route to payBySelf once the pre-purchase check
                // passes.
                if (goodsSource == 2) {
                    requestPurchase(1);
                } else {
                    payBySelf();
                }
            }
        } else if (vid == PayResources.PayId.pay_user_procotol_tv) { // 选择同意支付协议
            // 获取用户同意协议
            if (!ViewUtil.isFastDoubleClick(2000L)) {
                Bundle bundle = new Bundle();
                bundle.putString("web_title", getResources().getString(PayResources.PayString.activity_title_user_protocol));
                bundle.putString("web_url", ClientConfig.getBaseUrl() + "recharge-agreement.html");
                openPage(CommWebFragment.class.getSimpleName(), bundle);
            }
        } else if (vid == PayResources.PayId.pay_use_card_coupon_layout){//使用现金券布局
            if (payWay != 2) {//话费支付不支持现金券
                if (!ViewUtil.isFastDoubleClick(2000L)) {
                    Bundle bundle = new Bundle();
                    // Passes the presenter's current coupon list and the selected id; the chosen
                    // index comes back in onFragmentResult under couponRequestCode.
                    bundle.putSerializable("cardCouponBean",(Serializable) couponPresenter.getCoupons());
                    bundle.putString("from", PaySubmitOrderFragment.class.getSimpleName());
                    bundle.putInt("coupon_id", selectedCouponId);
                    openPageForResult(PayCardCouponsFragment.class.getSimpleName(), bundle, CoreAnim.slide, couponRequestCode);
                }
            }
        }

    }

    /**
     * 支付选择回调方法
     */
    private void payBySelection(int paymentState) {
        // The mode values match those passed by onClick: 1 selects self payment and any other
        // value selects parent payment.
        if (paymentState == 1) {
            payBySelf();
        } else {
            payByParent();
        }
    }

    /**
     * Keeps the three checkboxes mutually exclusive and updates the coupon row and the
     * parent-button background to match the chosen way: 0 Alipay, 1 WeChat, 2 phone bill.
     */
    private void selectPayWay(int way) {
        payWay = way;
        if (payWay == 0) {
            aliCheckBox.setChecked(true);
            wxCheckBox.setChecked(false);
            mobileCheckBox.setChecked(false);
            // Phone bill had shown the DISALLOW text without touching couponStatus, so redrawing
            // with couponStatus brings back the coupon text and price shown before.
            if (lastPayWay == 2) {//话费支付切换其它支付方式，现金券更新
                updateCouponView(couponStatus);
            }
            parentPayButton.setBackgroundDrawable(getResources().getDrawable(PayResources.PayDrawable.pay_bg_buy_class_grid_item_selector));
        } else if (payWay == 1) {
            aliCheckBox.setChecked(false);
            wxCheckBox.setChecked(true);
            mobileCheckBox.setChecked(false);
            if (lastPayWay == 2) {//话费支付切换其它支付方式，现金券更新
                updateCouponView(couponStatus);
            }
            parentPayButton.setBackgroundDrawable(getResources().getDrawable(PayResources.PayDrawable.pay_bg_buy_class_grid_item_selector));
        } else if (payWay == 2) {//话费支付
            aliCheckBox.setChecked(false);
            wxCheckBox.setChecked(false);
            mobileCheckBox.setChecked(true);
            // Coupons do not apply to phone bill, so the prices fall back to the full goods price;
            // startMobilePay never sends a coupon id, so the kept selectedCouponId has no effect
            // on that order.
            updateCouponView(CouponStatus.COUPON_DISALLOW);
            parentPayButton.setBackgroundDrawable(getResources().getDrawable(PayResources.PayDrawable.pay_by_parent_unavailable_bg));
        }
        // Must run after the branches, because they compare against the previous value.
        lastPayWay = payWay;

    }

    /**
     * 跳转到家长支付
     */
    private void payByParent() {
        // Chooses the source and scan pay type for the current pay way, with monthly sources when
        // goodsSource is 2; for example, WeChat with goodsSource 2 gives source "15" and pay type
        // "202".
        String payTypestr = "";
        String source = "";
        if (payWay == 0) {
            source = goodsSource == 2 ? SourceEnum.sourceAliPayMonthParent.getSource()
                    : SourceEnum.sourceAliPayParent.getSource();
            payTypestr = PayTypeEnum.payTypeAliScan.getPayType();
        } else if (payWay == 1) {
            source = goodsSource == 2 ? SourceEnum.sourceWxPayMonthParent.getSource()
                    : SourceEnum.sourceWxPayParent.getSource();
            payTypestr = PayTypeEnum.payTypeWxScan.getPayType();
        } else if (payWay == 2) {//话费支付不支持扫码支付
            return;
        } else {
            APPUtil.showToast(getResources().getString(PayResources.PayString.pay_fail));
        }
        // Analytics marks the start of the scan flow; the "add" event below marks that the server
        // accepted it.
        UserEvent payByScanClickEvent = new UserEvent("pay_by_scan");
        payByScanClickEvent.addEventArgs("status","start");
        UserEventHandler.addEvent(payByScanClickEvent);
        requestPayment(payTypestr, source, selectedCouponId, goodsNo, new PayCallback() {
            @Override
            public void onPaymentAvailable(LivePayment livePayment) {
                UserEvent payByScanClickEvent = new UserEvent("pay_by_scan");
                payByScanClickEvent.addEventArgs("status","add");
                UserEventHandler.addEvent(payByScanClickEvent);

                Bundle arguments = new Bundle();
                arguments.putString("goods_no", goodsNo);
                // Passed in the smallest currency unit: a 9900 price with a 1000 coupon gives
                // 8900.
                arguments.putFloat("pay_price", goodsPrice - selectedCouponAmount);
                arguments.putInt("pay_type", payWay);
                arguments.putString("pay_url", livePayment.getPayStr());
                arguments.putString("order_no", livePayment.getOrderNo());
                arguments.putInt("pay_source", goodsSource);

                // The code payParentRequestCode makes a RESULT_OK return from the parent page
                // close this page with RESULT_OK as well.
                openPageForResult(PayParentFragment.class.getSimpleName(), arguments, CoreAnim.slide,
                        payParentRequestCode);
            }

            @Override
            public void onPaymentUnavailable(LivePayment livePayment) {

            }
        });
    }

    /**
     * 跳转到自己支付
     */
    private void payBySelf() {
        // Each branch starts the platform flow directly; nothing here reads a result from pay(),
        // and the only completion path on this page is onEvent(PaymentCompletedEvent).
        if (payWay == 0) {
            startAliPay(goodsNo);
        } else if (payWay == 1) {
            startWxPay(goodsNo);
        }else if (payWay == 2) {
            startMobilePay(goodsNo);
        }else {
            APPUtil.showToast(getResources().getString(PayResources.PayString.pay_fail));
        }
    }

    /**
     * 启动支付宝支付
     *
     * @param goodsNo
     */
    private void startAliPay(String goodsNo) {
        // Monthly goods (source 2) use "13", other goods use "5", both taken from SourceEnum.
        String mSource = goodsSource == 2 ? SourceEnum.sourceAliPayMonthSelf.getSource() : SourceEnum.sourceAliPaySelf.getSource();
        OrderInfo info = new OrderInfo();
        info.goodsNo = goodsNo;
        info.source = mSource;
        info.cardCouponId = selectedCouponId;
        info.payType = PayTypeEnum.payTypeAliApp.getPayType();
        // A new PaymentManager is built per attempt and given the order before pay() is called.
        PaymentManager paymentManager = new PaymentManager(getActivity(), "alipay");
        paymentManager.setOrderInfo(info);
        paymentManager.pay();
    }

    /**
     * 启动微信支付
     *
     * @param goodsNo
     */
    private void startWxPay(String goodsNo) {
        // Stops before building the order when the WeChat package is not installed, because the
        // app payment needs that client.
        if (!AppInfoUtils.isAppInstalled(getApplicationContext(),
                "com.tencent.mm")) {
            APPUtil.showToast(getResources().getString(PayResources.PayString.pay_no_wx_app));
        } else {
            String mSource = goodsSource == 2 ? SourceEnum.sourceWxPayMonthSelf.getSource() : SourceEnum.sourceWxPaySelf.getSource();
            OrderInfo info = new OrderInfo();
            info.goodsNo = goodsNo;
            info.source = mSource;
            info.cardCouponId = selectedCouponId;
            info.payType = PayTypeEnum.payTypeWxApp.getPayType();
            PaymentManager paymentManager = new PaymentManager(getActivity(), "wechat");
            paymentManager.setOrderInfo(info);
            paymentManager.pay();
        }
    }

    /**
     * 启动话费支付
     *
     * @param goodsNo
     */
    private void startMobilePay(String goodsNo) {
        // No cardCouponId is set, so phone-bill orders never carry a coupon even if one is still
        // selected.
        String mSource = SourceEnum.sourceMobilePay.getSource();
        OrderInfo info = new OrderInfo();
        info.goodsNo = goodsNo;
        info.source = mSource;
        info.payType = PayTypeEnum.payTypeMobile.getPayType();
        PaymentManager paymentManager = new PaymentManager(getActivity(), "mobile");
        paymentManager.setOrderInfo(info);
        paymentManager.pay();
    }


    /**
     * Posts the order to pay_10003 and reports through the callback; couponId is final so the
     * response handler can use it to announce a coupon that was attached to the order.
     */
    private void requestPayment(final String payType, String source, final int couponId, String goodsNo,
                                final PayCallback callback) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("goodsNo", goodsNo);
        hashMap.put("payType", payType);
        hashMap.put("source", source);
        // Ids of 0 or below, including -1 for none, leave ticketId out of the request.
        if (couponId > 0) {
            hashMap.put("ticketId", String.valueOf(couponId));
        }

        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("pay_10003"), hashMap,
                new ObbelixResponse<LivePayment>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onExcepetion(String msg) {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onResponse(LivePayment livePayment) {
                        // The answer can arrive after the page is gone; touching views or opening
                        // pages then is skipped.
                        if (isPageDestroyed()) {
                            return;
                        }

                        // A successful response with a coupon posts PaymentAddEvent, which this
                        // fragment handles itself by reloading the coupon list.
                        if (livePayment.isSuccess()) {
                            if (couponId > 0) {
                                PaymentAddEvent ev = new PaymentAddEvent();
                                ev.setCouponId(couponId);
                                EventBus.getDefault().post(ev);
                            }
                            // Only getAvailable() == 1 reaches onPaymentAvailable and returns
                            // early; any other value shows the server message first.
                            if (livePayment.getAvailable() == 1) {
                                if (callback != null) {
                                    callback.onPaymentAvailable(livePayment);
                                }
                                return;
                            } else {
                                Toast.makeText(getActivity(), livePayment.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Reached both for an unsuccessful response and for a successful but
                        // unavailable one.
                        if (callback != null){
                            callback.onPaymentUnavailable(livePayment);
                        }

                        BBLog.d("pay", "startAliAppPay: resp msg = " + livePayment.getMsg());
                    }
                });
        ObbelixWebLoader.startHttpLoader(request);
    }

    /**
     * Asks pay_10016 whether the monthly purchase may go ahead; the loading dialog covers the
     * request between onStart and onFinish.
     */
    private void requestPurchase(final int payMode) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("goodsNo", goodsNo);
        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("pay_10016"), hashMap,
                new ObbelixResponse<PayPreparePurchase>() {
                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onExcepetion(String msg) {
                        APPUtil.showToast(msg);
                    }

                    @Override
                    public void onFinish() {
                        cancelLoadingDialog();
                    }

                    @Override
                    public void onResponse(PayPreparePurchase response) {
                        if (isPageDestroyed()) {
                            return;
                        }

                        if (response.isSuccess()) {
                            // isHint 1 means the server wants confirmation, so the user must
                            // accept the time-conflict dialog before payment continues.
                            if (response.isHint == 1) {
                                showTimeConflictDialog(payMode, response.getMsg());
                            } else {
                                payBySelection(payMode);
                            }
                        } else {
                            APPUtil.showToast(response.getMsg());
                        }
                    }

                });
        ObbelixWebLoader.startHttpLoader(request);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here, but data fills them only in onActivityCreated, after the arguments
        // are read.
        rootView = inflater.inflate(PayResources.PayLayout.pay_submit_order_fragment, container, false);
        initView();
        initTitleBar();

        return rootView;
    }

    /**
     * Looks up every view once and routes all clickable ones to onClick; the coupon-row and
     * protocol-text listeners are set on views that are not stored.
     */
    private void initView() {
        packageNameText = (TextView) rootView.findViewById(PayResources.PayId.pay_select_package_name_tv);
        descText = (TextView) rootView.findViewById(PayResources.PayId.pay_desc_tv);
        priceText = (TextView) rootView.findViewById(PayResources.PayId.pay_package_price_tv);

        couponIcon = (ImageView) rootView.findViewById(PayResources.PayId.pay_rmb_iv);
        cardCouponText = (TextView) rootView.findViewById(PayResources.PayId.pay_card_coupon_tv);
        couponGuide = (ImageView) rootView.findViewById(PayResources.PayId.pay_coupon_guide);
        totalValueText = (TextView) rootView.findViewById(PayResources.PayId.pay_total_value_tv);

        preferentialLayout = rootView.findViewById(PayResources.PayId.pay_preferential_layout);
        preferentialValueText = (TextView) rootView.findViewById(PayResources.PayId.pay_preferential_value_tv);
        actuallyPaidText = (TextView) rootView.findViewById(PayResources.PayId.pay_actually_paid_tv);

        wxCheckBox = (CheckBox) rootView.findViewById(PayResources.PayId.pay_submit_order_wx_checkbox);
        aliCheckBox = (CheckBox) rootView.findViewById(PayResources.PayId.pay_submit_order_ali_checkbox);
        mobileCheckBox = (CheckBox) rootView.findViewById(PayResources.PayId.pay_submit_order_mobile_checkbox);

        aliWayLayout = rootView.findViewById(PayResources.PayId.pay_alipay_way_layout);
        wxWayLayout = rootView.findViewById(PayResources.PayId.pay_wxpay_way_layout);
        mobileWayLayout = rootView.findViewById(PayResources.PayId.pay_mobile_way_layout);

        parentPayButton = rootView.findViewById(PayResources.PayId.pay_buy_class_btn_parent_btn);
        selfPayButton = rootView.findViewById(PayResources.PayId.pay_buy_class_btn_self_btn);
        protocolCheckBox = (CheckBox) rootView.findViewById(PayResources.PayId.pay_user_procotol_checkbox);

        aliWayLayout.setOnClickListener(this);
        wxWayLayout.setOnClickListener(this);
        mobileWayLayout.setOnClickListener(this);
        selfPayButton.setOnClickListener(this);
        parentPayButton.setOnClickListener(this);
        protocolCheckBox.setOnClickListener(this);

        rootView.findViewById(PayResources.PayId.pay_user_procotol_tv).setOnClickListener(this);
        rootView.findViewById(PayResources.PayId.pay_use_card_coupon_layout).setOnClickListener(this);
    }

    /**
     * A saved state wins over the arguments, and page-view analytics fire only on a fresh start,
     * so recreating the page does not count another view.
     */
    private void initData(Bundle saveState) {
        if (saveState != null) {
            readArguments(saveState);
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                readArguments(bundle);
            }
            switch (goodsSource) {
                case 1: {
                    MobclickAgent.onEvent(getApplicationContext(), "pay_classtime_pv");
                    break;
                }
                case 2: {
                    MobclickAgent.onEvent(getApplicationContext(), "pay_month_pv");
                    break;
                }
            }
            UserEventHandler.addEvent(new UserEvent("pay_order_pv"));
        }
    }

    private void readArguments(Bundle bundle) {
        // The keys match those written in onSaveInstanceState, so the arguments and the saved
        // state are read the same way.
        goodsNo = bundle.getString("goode_no");
        goodsName = bundle.getString("goode_name");
        goodsPrice = bundle.getFloat("goode_price", 0);
        goodsSource = bundle.getInt("goode_source", 0);
        goodsDesc = bundle.getString("goode_desc");
        payResultUrl = bundle.getString("pay_result_direct");
        payChannel = bundle.getInt("pay_channel", 0);
        payType = bundle.getInt("pay_type", 0);
        activityFrom = bundle.getInt("activity_from", 0);
        // A coupon id restored here is replaced once onCouponsLoaded picks the recommended coupon.
        selectedCouponId = bundle.getInt("selected_coupon_id",-1);
    }

    /**
     * 显示是否包含时间冲突的应用组件
     *
     * @param mode 支付模式
     * @param msg  显示消息
     */
    private void showTimeConflictDialog(final int mode, String msg) {
        // The left button accepts the conflict and continues payment; the right button only closes
        // the dialog; the dialog cannot be dismissed by cancelling.
        obbelixDialog = new CommObbelixDialog(
                getActivity(),
                getResources().getString(PayResources.PayString.pay_time_conflict),
                msg, false);
        obbelixDialog.show();
        obbelixDialog.setLeftButtonText(getResources().getString(PayResources.PayString.pay_time_conflict_yes));
        obbelixDialog.setRightButtonText(getResources().getString(PayResources.PayString.pay_time_conflict_no));
        obbelixDialog.setLeftButtonPositive(true);
        obbelixDialog.setRightButtonPositive(false);
        obbelixDialog.setCancelable(false);
        obbelixDialog.setRightListener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!ViewUtil.isFastDoubleClick()) {
                    obbelixDialog.dismiss(false);
                }
            }
        });
        obbelixDialog.setLeftListener(new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!ViewUtil.isFastDoubleClick()) {
                    dialog.dismiss();
                    // Continues with the same mode the pre-purchase check was started with.
                    payBySelection(mode);
                }
            }
        });
    }

    private void hideUnusedPayButton() {
        if (payType == 1) {
            selfPayButton.setVisibility(View.GONE);
        } else if (payType == 2) {
            parentPayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the first pay way and hides rows the channel does not allow; for any channel value
     * other than 1, 2, 3 or 7, payWay keeps its value and no checkbox is checked here.
     */
    private void initPayWay() {
        if (payChannel == 1) {//仅微信支付
            payWay = 1;
            wxCheckBox.setChecked(true);
            aliWayLayout.setVisibility(View.GONE);
            mobileWayLayout.setVisibility(View.GONE);
        } else if (payChannel == 2) {//仅支付宝支付
            payWay = 0;
            aliCheckBox.setChecked(true);
            wxWayLayout.setVisibility(View.GONE);
            mobileWayLayout.setVisibility(View.GONE);
        } else if (payChannel == 3) {// 不支持话费支付
            payWay = 0;
            aliCheckBox.setChecked(true);
            mobileWayLayout.setVisibility(View.GONE);
        } else if (payChannel == 7){
            payWay = 0;
            aliCheckBox.setChecked(true);
        }
        // Syncing lastPayWay keeps selectPayWay from treating the first change as a switch away
        // from phone bill.
        lastPayWay = payWay;
    }

    /**
     * Takes amounts in the smallest unit: total 9900 with coupon 1000 shows "-￥10.00" as the
     * discount and "￥89.00" to pay; a coupon of 0 hides the discount row but still writes both
     * texts.
     */
    private void updatePriceViews(float totalPrice, float couponPrice){
        preferentialValueText.setText(formatPrice(-couponPrice / 100));
        actuallyPaidText.setText(formatPrice((totalPrice - couponPrice) / 100));
        if (couponPrice > 0) {
            preferentialLayout.setVisibility(View.VISIBLE);
            couponIcon.setImageResource(PayResources.PayImage.pay_coupons_normal);
            cardCouponText.setText(formatAmount(-couponPrice / 100));
        } else {
            preferentialLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the coupon row's icon, text, colour and guide arrow for the given state, then
     * recomputes the prices; only DISALLOW leaves couponStatus unchanged.
     */
    private void updateCouponView(CouponStatus status) {
        //此方法中执行初始化和更新操作
        if (CouponStatus.COUPON_UNUSE == status) {//初始化"现金券"状态
            couponStatus = status;
            couponIcon.setImageResource(PayResources.PayImage.pay_coupons_unable);
            cardCouponText.setText(Html.fromHtml(getResources().getString(PayResources.PayString.pay_coupon_unuse)));
            cardCouponText.setTextColor(getResources().getColor(PayResources.PayColor.coupon_unselect));
            couponGuide.setVisibility(View.VISIBLE);
            updatePriceViews(goodsPrice, 0);
        } else if (CouponStatus.COUPON_UNAVAILABLE == status) {//现金券不可用
            couponStatus = status;
            couponIcon.setImageResource(PayResources.PayImage.pay_coupons_unable);
            cardCouponText.setText(getResources().getString(PayResources.PayString.pay_no_coupon_available2));
            cardCouponText.setTextColor(getResources().getColor(PayResources.PayColor.coupon_unselect));
            couponGuide.setVisibility(View.VISIBLE);
            updatePriceViews(goodsPrice, 0);
        } else if (CouponStatus.COUPON_DISALLOW == status){//现金券不适用
            couponIcon.setImageResource(PayResources.PayImage.pay_coupons_unable);
            cardCouponText.setText(getResources().getString(PayResources.PayString.pay_coupon_disallow));
            cardCouponText.setTextColor(getResources().getColor(PayResources.PayColor.coupon_unselect));
            couponGuide.setVisibility(View.INVISIBLE);
            updatePriceViews(goodsPrice, 0);
        } else if (CouponStatus.COUPON_SELECTED == status){//使用现金券
            couponStatus = CouponStatus.COUPON_SELECTED;
            couponIcon.setImageResource(PayResources.PayImage.pay_coupons_unable);
            couponGuide.setVisibility(View.VISIBLE);
            cardCouponText.setTextColor(getResources().getColor(PayResources.PayColor.coupon_select));
            updatePriceViews(goodsPrice, selectedCouponAmount);
        }
    }

    /**
     * Gives two decimals without a currency sign, for example -10.0 becomes "-10.00".
     */
    private String formatAmount(float amount) {
        return String.format("%.2f", amount);
    }

    /**
     * Puts the sign before the currency symbol: -10.0 gives "-￥10.00", 0 gives "￥0.00".
     */
    private String formatPrice(float price) {
        return price >= 0 ? String.format("￥%.2f", price) : String.format("-￥%.2f", -price);
    }

    /**
     * The order matters: the data is read first, then texts and the default UNAVAILABLE coupon row
     * are drawn, then the pay way and buttons are set, and only then does the coupon load start,
     * whose callback may switch to a selected coupon.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);

        packageNameText.setText(goodsName);
        if (StringUtil.isNotBlank(goodsDesc)) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(goodsDesc);
        }else {
            descText.setVisibility(View.GONE);
        }
        priceText.setText(formatPrice(goodsPrice / 100));
        totalValueText.setText(formatPrice(goodsPrice / 100));
        updateCouponView(CouponStatus.COUPON_UNAVAILABLE);//更新
        initPayWay();
        hideUnusedPayButton();
        // The presenter is created here, so coupon clicks and events depend on the page having
        // reached this point.
        couponPresenter = new CardCouponPresenter(this);
        couponPresenter.loadCoupons(goodsNo);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public boolean hideSoftInput() {
        return !isPageDestroyed();
    }

    /**
     * UNUSE means coupons exist but none is chosen, UNAVAILABLE means none can be used, DISALLOW
     * means the pay way excludes coupons, and SELECTED means one is applied.
     */
    public enum CouponStatus {
        COUPON_UNUSE, COUPON_UNAVAILABLE, COUPON_DISALLOW, COUPON_SELECTED
    }

    /**
     * Saves the same keys readArguments reads; the selected coupon amount and pay way are not
     * saved and come back from the coupon reload and initPayWay.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("goode_no", goodsNo);
        outState.putString("goode_name", goodsName);
        outState.putFloat("goode_price", goodsPrice);
        outState.putInt("goode_source", goodsSource);
        outState.putString("goode_desc", goodsDesc);
        outState.putString("pay_result_direct", payResultUrl);
        outState.putInt("pay_channel", payChannel);
        outState.putInt("pay_type", payType);
        outState.putInt("activity_from", activityFrom);
        outState.putInt("selected_coupon_id",selectedCouponId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events are received for the
        // whole fragment lifetime, including while its view is hidden.
        EventBus.getDefault().register(this);
    }

    /**
     * 支付完成事件
     *
     * @param event
     */
    @Subscribe
    public void onEvent(PaymentCompletedEvent event) {
        // Only SUCCESS acts; any other result leaves the user on this page to try again.
        switch (event.getResult()) {
            case SUCCESS: {
                openResultPage();
                break;
            }
            default: {
                break;
            }

        }
    }

    @Subscribe
    public void onEvent(PaymentAddEvent event) {
        // Reloads coupons for the same goods, which leads to onCouponsLoaded choosing a coupon
        // again.
        couponPresenter.loadCoupons(goodsNo);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a back press on a child page, change nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == couponRequestCode) {//成功应用现金券
                if (data != null && payWay != 2) {//话费支付不支持现金券
                    // "selected_card" is an index into the presenter's coupon list, not a coupon
                    // id; -1 means the user cleared the choice.
                    long selectCard = data.getIntExtra("selected_card", -1);
                    if (selectCard != -1) {
                        CardCouponsBean.CardCouponBean couponBean = couponPresenter.getCouponAt((int) selectCard);
                        if (couponBean != null) {
                            // Only a coupon with status 0 is applied; any other status leaves the
                            // current selection as it was.
                            if (couponBean.getStatus() == 0) {
                                selectedCouponId = couponBean.getId();
                                selectedCouponAmount = couponBean.getAmount();
                                updateCouponView(CouponStatus.COUPON_SELECTED);
                            }
                        }
                    } else {//没有选择现金券
                        // Clearing a selected coupon falls back to UNUSE, while UNAVAILABLE stays
                        // as it was.
                        if (couponStatus == CouponStatus.COUPON_SELECTED){
                            couponStatus = CouponStatus.COUPON_UNUSE;
                        }
                        selectedCouponId = -1;
                        selectedCouponAmount = 0;
                        updateCouponView(couponStatus);
                    }
                }
            } else if (requestCode == payResultRequestCode) {
                // Both the result page and the parent page returning OK close this page with
                // RESULT_OK for its own caller.
                setFragmentResult(Activity.RESULT_OK, null);
                popToBack();
            } else if (requestCode == payParentRequestCode) {
                setFragmentResult(Activity.RESULT_OK, null);
                popToBack();
            }
        }
    }

    /**
     * A non-empty payResultUrl opens that web page; otherwise the native result page gets the
     * price minus previousCouponAmount, for example 9900 - 1000 = 8900.
     */
    private void openResultPage() {
        if (!TextUtils.isEmpty(payResultUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", payResultUrl);
            bundle.putString("web_title", getResources().getString(PayResources.PayString.pay_success));
            openPage(CommWebFragment.class.getSimpleName(), bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("current_class_name", goodsName);
            bundle.putFloat("current_class_price", goodsPrice-previousCouponAmount);
            bundle.putInt("current_class_status", goodsSource);
            openPageForResult(PayResultFragment.class.getSimpleName(), bundle, CoreAnim.none, payResultRequestCode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Picks the presenter's recommended coupon when the list is not empty and applies it; an empty
     * or null list, or no recommendation, clears the selection and shows UNAVAILABLE.
     */
    @Override
    public void onCouponsLoaded(List<CardCouponsBean.CardCouponBean> beanList) {
        // Runs before any change so the amount used by the order just paid survives the reload for
        // openResultPage.
        previousCouponAmount = selectedCouponAmount;
        if (beanList != null && !beanList.isEmpty()) {
            CardCouponsBean.CardCouponBean cardCouponBean = couponPresenter.getRecommendedCoupon();
            if (cardCouponBean != null){
                selectedCouponId = cardCouponBean.getId();
                selectedCouponAmount = cardCouponBean.getAmount();
                updateCouponView(CouponStatus.COUPON_SELECTED);
            }else {
                selectedCouponId = -1;
                selectedCouponAmount = 0;
                updateCouponView(CouponStatus.COUPON_UNAVAILABLE);
            }
        } else {
            selectedCouponId = -1;
            selectedCouponAmount = 0;
            updateCouponView(CouponStatus.COUPON_UNAVAILABLE);
        }
    }
}
