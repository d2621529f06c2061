/*
 * Shows a QR code for paying an order, polls the server until the order is paid, and lets the user
 * send a payment link to a parent. onActivityCreated reads the order, pay URL, pay type, price and
 * source from the arguments, fills in the price, title and logo, starts QrCodeLoadTask and
 * requests share info. Once the QR code is shown, queryPayStatus runs and messageHandler repeats
 * it every second until status 2. The page then posts a PaymentCompletedEvent and pops with
 * RESULT_OK. Share info fills shareModel for the Alipay dialog or shareItem for a WeChat share.
 */
package com.obbelix.bangbang.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.comm.model.CommShareModel;
import com.obbelix.bangbang.comm.pay.PaymentCompletedEvent;
import com.obbelix.bangbang.comm.pay.PaymentResultStatus;
import com.obbelix.bangbang.pay.PayResources;
import com.obbelix.bangbang.pay.model.PayOrderStatus;
import com.obbelix.bangbang.pay.model.PayShareInfo;
import com.obbelix.bangbang.pay.qrcode.QrCodeGenerator;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.share.BaseShareFragment;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.manager.ShareFactory;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.share.model.ShareItem;
import com.obbelix.bangbang.share.model.ShareType;
import com.obbelix.bangbang.share.platform.ShareAction;
import com.obbelix.bangbang.share.platform.ShareListener;
import com.obbelix.bangbang.share.platform.ShareRequest;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 支付宝、微信支付给家长页面
 */
public class PayParentFragment extends BaseShareFragment implements View.OnClickListener,ShareListener {

    /**
     * orderNo drives status polling. goodsNo only selects which share info is fetched.
     */
    private String orderNo, goodsNo;

    private TextView payTextView;
    private ImageView qrImageView;
    private CommShareModel shareModel=null;
    /**
     * 0 shows the Alipay variant and 1 the WeChat variant. Other values set no title or logo, and
     * clicks then take the WeChat branch.
     */
    private int payType;
    private String payUrl=null;
    /**
     * Read as an amount in hundredths and divided by 100 for display.
     */
    private float payPrice=0.0f;
    /**支付入口*/
    private int paySource=0;

    /**
     * Set when a WeChat share starts and cleared by each share callback and by onResume. While it
     * is set, clicks start no new WeChat share.
     */
    private boolean shareInProgress;
    /**
     * Filled only for pay type 1 from fetched share info, and null until that request succeeds.
     */
    private ShareItem shareItem;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                PayResources.layout.pay_parent_fragment, container, false);
        initTitleBar();

        payTextView = (TextView) rootView.findViewById(PayResources.id.pay_qrcode_tv);
        qrImageView = (ImageView) rootView.findViewById(PayResources.id.pay_qrcode_img);

        // Only the text under the QR code is clickable; onClick routes it to hideSoftInput.
        rootView.findViewById(PayResources.id.pay_qrcode_tv).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void backListener(View v) {
        // Reports RESULT_OK even when the user leaves before the payment is confirmed.
        setFragmentResult(Activity.RESULT_OK,null);
        popToBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backListener(null);
            return true;
        }
        return false;
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (orderNo != null) {
                        queryPayStatus(orderNo);
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView countTxt = (TextView) rootView.findViewById(PayResources.id.pay_count_tv);
        ImageView payImg = (ImageView) rootView.findViewById(PayResources.id.pay_qrcode_img_logo_iv);
        // Arguments are required here. If pay_type, pay_price or pay_source is missing, it
        // defaults to 0.
        Bundle bundle = getArguments();

        orderNo = bundle.getString("order_no");
        goodsNo = bundle.getString("goods_no");

        payUrl = bundle.getString("pay_url");
        payType = bundle.getInt("pay_type", 0);
        payPrice = bundle.getFloat("pay_price", 0);
        paySource=bundle.getInt("pay_source",0);

        // Example: a pay_price of 1990 divides to 19.9 and shows as ¥19.90. Float division keeps
        // the fraction.
        countTxt.setText(String.format("¥%.2f",(payPrice / 100)));
        switch (payType) {
            case 0:
                payTextView.setText("分享给家长支付");
                payImg.setImageDrawable(getResources().getDrawable(PayResources.drawable.pay_ali_d));
                setBarTitle("支付宝支付");
                UserEventHandler.addEvent(new UserEvent("pay_parents_alipay_pv"));
                break;
            case 1:

                payTextView.setText("微信发给家长支付");

                payImg.setImageDrawable(getResources().getDrawable(PayResources.drawable.pay_wechat_d));

                setBarTitle("微信支付");
                UserEventHandler.addEvent(new UserEvent("pay_parents_wechat_pv"));
                break;
            default:
                break;
        }

        // 加载二维码
        loadQrCode(payUrl, qrImageView);

        // Runs alongside the QR task. Until share info arrives, a click finds no share data and
        // shows nothing, apart from the toast about WeChat not being installed.
        fetchShareInfo(goodsNo);
    }
    //点击事件处理
    @Override
    public void onClick(View v) {
        // Taps that ViewUtil reports as a fast repeat are ignored.
        if (ViewUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == PayResources.id.pay_qrcode_tv) {
            hideSoftInput();
        }
    }

    /**
     * Records a share event that depends on pay type and paySource. A paySource of 1 picks the
     * live_hour event names and any other value the month ones. Pay type 0 then opens the share
     * dialog, and any other type tries a direct WeChat share.
     */
    private void hideSoftInput() {
        if (payType==0){
            //支付宝
            if (paySource==1){
                UserEventHandler.addEvent(new UserEvent("pay_live_hour_parent_pay_ali_share"));
            }else{
                UserEventHandler.addEvent(new UserEvent("pay_month_parent_pay_ali_share"));
            }

            //当前为支付宝支付,弹出分享对话款
            showShareDialog();
        }else{
            //微信支付
            if (paySource==1){
                UserEventHandler.addEvent(new UserEvent("pay_live_hour_parent_pay_wx_share"));
            }else{
                UserEventHandler.addEvent(new UserEvent("pay_month_parent_pay_wx_share"));
            }
            //判断当前手机是否安装微信
            if(AppInfoUtils.isAppInstalled(getApplicationContext(),
                    "com.tencent.mm")){
                //当前手机安装了微信
                if (!this.shareInProgress) {
                    ShareItem shareItem = this.shareItem;
                    if (shareItem != null) {
                        String title = shareItem.getShareTitle();
                        startShare(
                                new ShareContent(title, shareItem.getShareImg(),
                                        null,
                                        shareItem.getShareContent(),
                                        shareItem.getShareURL(), null),
                                new ShareType(shareItem.getType(),
                                        title));
                    }
                }
            }else{
                // Shown when the "com.tencent.mm" package is not installed.
                APPUtil.showToast("手机没有安装微信哦");
            }
        }
    }

    /**
     * Converts fetched share info for the current pay type. Type 0 builds a new model with a QQ
     * item and then an SMS item, both pointing at the Alipay share URL. Type 1 builds shareItem
     * from the WeChat entry. Other types are ignored, and null data is ignored.
     */
    private void applyShareInfo(PayShareInfo data){
        if (data!=null){
            switch (payType){
                case 0:
                    //支付宝
                    shareModel=new CommShareModel();
                    PayShareInfo.PayShareModel payShareModel=data.getShareList();
                    if (payShareModel!=null){
                        //qq
                        CommShareModel.CommShareItem commQqShareModel=payShareModel.getQq();

                        commQqShareModel.setShareType(new ShareType(SHARE_RES_TYPE_QQ));
                        commQqShareModel.setShareUrl(commQqShareModel.getShareUrlAli());
                        shareModel.addShareItem(commQqShareModel);


                        //短信
                        CommShareModel.CommShareItem commSmsShareModel=payShareModel.getSms();

                        commSmsShareModel.setShareType(new ShareType(SHARE_RES_TYPE_SMS));

                        String url=commSmsShareModel.getShareUrlAli();
                        String content=commSmsShareModel.getContent();

                        // Every "XX" in the SMS text becomes the link. For example, "pay via XX"
                        // with link L becomes "pay via L".
                        content = content.replace("XX", url);

                        commSmsShareModel.setContent(content);
                        commSmsShareModel.setShareUrl(url);
                        shareModel.addShareItem(commSmsShareModel);

                    }

                    break;
                case 1:

                    //微信
                    this.shareItem=new ShareItem(SHARE_RES_TYPE_WX,
                        PayResources.drawable.pay_wechat,
                        "微信好友",
                        data.getShareList().getWeixin().getTitle(),
                        data.getShareList().getWeixin().getContent(),
                        data.getShareList().getWeixin().getShareUrlWeixin(),
                        data.getShareList().getWeixin().getImgUrl(), 0);

                    break;

            }
        }
    }


    /**
     * One polling step. It returns early on a destroyed page, so no further ticks get queued. A
     * request error or an unsuccessful result only shows a toast, and nothing reschedules, so
     * polling stops there.
     */
    private void queryPayStatus(String orderNo) {
        if (isPageDestroyed()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl(
                "pay_10004"), params,
                new ObbelixResponse<PayOrderStatus>() {

                    @Override
                    public void onExcepetion(String expt) {
                        if (isPageDestroyed()) {
                            return;
                        }
                        APPUtil.showToast(expt);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onResponse(PayOrderStatus data) {
                        handleStatus(data);

                    }

                    @Override
                    public void onStart() {

                    }

                    public void handleStatus(PayOrderStatus result) {
                        if (isPageDestroyed()) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        if (result.isSuccess()) {
                            int status = result.getStatus();
                            // Any status other than 2 counts as unfinished, and one new query is
                            // queued 1000 ms later. Each tick is posted only after the previous
                            // response, so one chain runs at a time.
                            if (status != 2) {
                                messageHandler.sendEmptyMessageDelayed(2, 1000L);
                            } else {
                                //移除消息隊列
                                messageHandler.removeMessages(2);
                                // Pending ticks are removed before leaving, so no query fires for
                                // the closed page. The completion event always carries the
                                // "alipay" label, whatever pay type was used.
                                setFragmentResult(Activity.RESULT_OK,null);
                                popToBack();
                                PaymentCompletedEvent paymentCompletedEvent = new PaymentCompletedEvent("alipay", PaymentResultStatus.SUCCESS);
                                //发送支付结果事件
                                EventBus.getDefault().post(paymentCompletedEvent);

                                UserEvent event = new UserEvent("pay_by_scan");
                                event.addEventArgs("status", "success");
                                UserEventHandler.addEvent(event);

                            }
                        } else {
                            APPUtil.showToast(result.getMsg());
                        }
                    }
                });
        ObbelixWebLoader.startHttpLoader(request);
    }

    private void loadQrCode(String qrUrl, ImageView qrImageView) {
        // Encoding runs on a background thread; the URL is passed in as the task parameter.
        new QrCodeLoadTask(this, qrUrl, qrImageView).execute(new String[]{qrUrl});
    }

    /**
     * Static and holding soft references, so the pending task does not keep the page or view
     * strongly reachable. Either may be cleared before the task finishes.
     */
    static class QrCodeLoadTask extends MultiThreadAsyncTask {
        SoftReference<PayParentFragment> fragmentRef;
        String qrUrl;
        SoftReference<ImageView> imageRef;

        QrCodeLoadTask(PayParentFragment frag, String url, ImageView iv) {
            fragmentRef = new SoftReference<PayParentFragment>(frag);
            qrUrl = url;
            imageRef = new SoftReference<ImageView>(iv);
        }

        /**
         * Encodes the first URL into a square bitmap 180 dp per side, converted to device pixels.
         * Returns null when there is no URL or the fragment was cleared.
         */
        protected Bitmap decodeQrCode(String... url) {
            if (url == null || url.length == 0) {
                return null;
            }
            PayParentFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            int px = APPUtil.dpToPx(fragment.getApplicationContext(), 180);
            return QrCodeGenerator.createQrBitmap(url[0], px, px);
        }

        /**
         * Polling starts only after the QR code is placed. If the page or view is gone or
         * destroyed, nothing is shown and polling never begins.
         */
        protected void showQrCode(Bitmap bitmap) {
            PayParentFragment fragment = fragmentRef.get();
            ImageView iv = imageRef.get();
            if (fragment == null || iv == null || fragment.isPageDestroyed()) {
                return;
            }
            iv.setImageBitmap(bitmap);

            iv.setBackgroundColor(fragment.getResources().getColor(
                    PayResources.color.app_blue));

            // Removes any queued tick before the immediate query, so only one polling chain runs.
            fragment.messageHandler.removeMessages(2);
            // 开始查询支付状态
            fragment.queryPayStatus(fragment.orderNo);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeQrCode((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showQrCode((Bitmap)result);
        }
    }
    /**
     * Share type codes given to ShareType. startShare accepts 1 through 6, but only the WeChat
     * code 3 creates an action.
     */
    private static final int SHARE_RES_TYPE_QQ=1;
    //微信
    private static final int SHARE_RES_TYPE_WX=3;
    //短信
    private static final int SHARE_RES_TYPE_SMS=6;

    /**展示分享对话框*/
    private void showShareDialog(){
        // shareModel exists only for pay type 0 after share info has loaded. An inherited dialog
        // that is already showing gets cancelled first, so only one is on screen.
        if (isPageDestroyed()||this.shareModel==null){
            return;
        }
        if (shareDialog!=null&&shareDialog.isShowing()){
            shareDialog.cancel();
            shareDialog=null;
        }
        shareDialog=new BottomShareDialog(getActivity(),shareModel);
        shareDialog.show();
    }
    //获取分享信息
    private void fetchShareInfo(String goodsNo){
        HashMap<String, String> params = new HashMap<>();
        params.put("goodsNo", goodsNo);
        ObbelixRequest request = new ObbelixRequest(ClientConfig.getFullUrl("pay_10006"), params,
                new ObbelixResponse<PayShareInfo>() {

                    @Override
                    public void onExcepetion(String expt) {
                        if (isPageDestroyed()) {
                            return;
                        }
                        APPUtil.showToast(expt);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onResponse(PayShareInfo data) {
                        handleInfo(data);

                    }

                    @Override
                    public void onStart() {
                    }

                    public void handleInfo(PayShareInfo result) {
                        if (isPageDestroyed()) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        if (result.isSuccess()) {
                            // Stores the share data used later by the click handler; a failed
                            // result only shows its message.
                            applyShareInfo(result);
                        } else {
                            APPUtil.showToast(result.getMsg());
                        }
                    }
                });
        ObbelixWebLoader.startHttpLoader(request);
    }
    /**
     * 调用分享
     * @param content
     * @param type
     */
    public void startShare(ShareContent content ,ShareType type){
        // Null content, or a type outside 1 to 6, gets a toast. A valid type other than 3 returns
        // silently, because no action is created for it.
        if(content == null){
            APPUtil.showToast("分享数据有误");
            return;
        }else if(type == null || type.type <= 0 || type.type >= 7){ //6种分享
            APPUtil.showToast("无效类型");
            return;
        }
        ShareAction action = null;
        if(SHARE_RES_TYPE_WX == type.type){
             action=ShareFactory.create(getActivity(),type);
        }
        if(action == null){
            return;
        }
        // The flag is set before launching, so clicks start no new share until a ShareListener
        // callback or onResume clears it. The request passes this page as the listener.
        shareInProgress = true;
        ShareRequest request = new ShareRequest(action,this, content);
        action.execute(request);
        action.launch(content);
    }
    @Override
    public void onCancel(ShareAction shareAction, int i) {
        shareInProgress = false;
        APPUtil.showToast(ShareType.getNameByType(shareAction.getShareType()) + "分享已取消");
    }

    @Override
    public void onComplete(ShareAction shareAction, int i, HashMap<String, Object> hashMap) {
        shareInProgress=false;
        APPUtil.showToast(ShareType.getNameByType(shareAction.getShareType()) + "分享成功");


    }

    @Override
    public void onError(ShareAction shareAction, int i, Throwable throwable) {
        shareInProgress = false;
        APPUtil.showToast(ShareType.getNameByType(shareAction.getShareType()) + "分享失败");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Returning to the page clears the flag, so a share that ended without a callback does not
        // block later shares.
        shareInProgress = false;
    }
}
