/*
 * Shows a payment QR code for buying a class and lets the user pass the payment on to a parent
 * through a share channel. onCreateView reads the fragment arguments and fills the price, button
 * label and logo for the chosen position. It then calls loadPayQrcode, which posts parentClassKey
 * as goodsNo with a payType and source picked from position and classStatus, and
 * LivePaymentListener receives the reply. The share button checks goodsNo first, then opens
 * BottomShareDialog for position 2 or builds a ShareContent from shareItem for position 1.
 * shareInProgress blocks repeated share taps and is cleared by the three ShareListener callbacks
 * and by onResume.
 */
package com.obbelix.bangbang.activity.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.comm.model.CommShareModel;
import com.obbelix.bangbang.model.LivePayment;
import com.obbelix.bangbang.model.OrderStatus;
import com.obbelix.bangbang.model.SharePayInfo;
import com.obbelix.bangbang.share.BaseShareFragment;
import com.obbelix.bangbang.share.BottomShareDialog;
import com.obbelix.bangbang.share.manager.ShareFactory;
import com.obbelix.bangbang.share.platform.ShareAction;
import com.obbelix.bangbang.share.platform.ShareListener;
import com.obbelix.bangbang.share.platform.ShareRequest;
import com.obbelix.bangbang.share.model.ShareChannel;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.share.model.ShareItem;

import com.obbelix.comm.AppInfoUtils;

import java.util.HashMap;

/**
 * 家长扫码支付
 */
public class BuyClassPayFragment extends BaseShareFragment implements View.OnClickListener, ShareListener {

    /**
     * While true, loadPayQrcode sends no request, and refreshQrcode goes through the same check.
     */
    boolean isPaying;

    String payNote;

    /**
     * Payment channel index from the "position" argument, default 1. Values 1 and 2 pick the
     * payType, source, button text, logo and statistics events; any other value leaves all of them
     * unset.
     */
    int position;

    String className;

    /**
     * Price in hundredths as read from the arguments; onCreateView divides it by 100 before
     * showing it.
     */
    float classPrice;

    /**
     * Read only by onClick; while it is null the share button just shows the no-network toast.
     */
    String goodsNo;

    /**
     * 微信分享操作
     */
    ShareItem shareItem;

    /**
     * Feeds BottomShareDialog; the position 2 share path runs only when its share list is
     * non-null.
     */
    CommShareModel shareModel = new CommShareModel();

    /**
     * 家长家课码
     */
    private String parentClassKey;

    private ImageView qrcodeImage;

    private TextView shareButton;

    /**
     * Class status from the arguments. loadPayQrcode and the onCreateView statistics test it
     * against 1, while onClick tests it against 0, so a value such as 2 takes the non-1 source but
     * the non-0 events.
     */
    int classStatus;

    /**
     * Set when a share starts from the position 1 button and cleared on any share result or in
     * onResume, so a second tap during a share is ignored.
     */
    private boolean shareInProgress;

    Handler handler = new BuyClassPayHandler(this);

    /**
     * 查询订单状态
     *
     * @param orderNo 订单号
     */
    void requestOrderStatus(final String orderNo) {
        // Returns early once the fragment is detached, so a late call sends nothing;
        // OrderStatusListener is given this fragment for the reply.
        if (!isAdded()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderNo", orderNo);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000104"), params, OrderStatus.class,
                new OrderStatusListener(this));
        RequestManager.getInstance(getAppContext()).addRequest(request);
    }

    /**
     * 加载支付二维码
     */
    private void loadPayQrcode(final String payUrl, final ImageView imageView) {
        // No request goes out while isPaying is true. payUrl is sent as the goodsNo parameter.
        if (!isPaying) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("goodsNo", payUrl);

            // Position 1 sends payType "202" and position 2 sends "102". The source is "15" or
            // "16" when classStatus is 1, and "7" or "8" otherwise. For example, position 2 with
            // classStatus 0 sends payType "102" and source "8". Any other position posts goodsNo
            // alone.
            switch (position) {
                case 1:
                    params.put("payType", "202");
                    if (classStatus == 1) {
                        params.put("source", "15");
                    } else {
                        params.put("source", "7");
                    }
                    break;
                case 2:
                    params.put("payType", "102");
                    if (classStatus == 1) {
                        params.put("source", "16");
                    } else {
                        params.put("source", "8");
                    }
                    break;
            }

            ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000103"), params,
                    LivePayment.class, new LivePaymentListener(this, payUrl, imageView));
            RequestManager.getInstance().addRequest(request);
        }
    }

    /**
     * 加载分享支付信息
     *
     * @param shareNo 课程分享ID
     */
    void loadSharePayInfo(final String payUrl, String shareNo) {
        // Skips when detached. Only shareNo goes into the request, as goodsNo, and
        // SharePayInfoListener handles the reply.
        if (!isAdded()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goodsNo", shareNo);

        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000106"), params,
                SharePayInfo.class, new SharePayInfoListener(this));
        RequestManager.getInstance(getAppContext()).addRequest(request);
    }

    /**
     * 分享课程对话框
     */
    private void showShareDialog() {
        if (!isAdded()) {
            return;
        }
        // An open dialog is cancelled and dropped first, so repeated taps never stack two dialogs.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancel();
            shareDialog = null;
        }
        shareDialog = new BottomShareDialog(getActivity(), shareModel);
        shareDialog.show();
    }


    /**
     * Each of the three share callbacks clears shareInProgress before toasting the channel name
     * with the outcome, so the button works again after a cancel, an error or a success.
     */
    @Override
    public void onCancel(ShareAction shareCallback, int errorCode) {
        shareInProgress = false;
        //取消分享
        String result = ShareChannel.getChannelName(shareCallback.getShareType()) + "分享已取消";
        ToastUtil.showToast(getAppContext(), result);
    }

    @Override
    public void onError(ShareAction shareCallback, int errorCode, Throwable throwable) {
        shareInProgress = false;
        String result = ShareChannel.getChannelName(shareCallback.getShareType()) + "分享失败";
        ToastUtil.showToast(getAppContext(), result);
    }

    @Override
    public void onComplete(ShareAction shareCallback, int errorCode, HashMap<String, Object> item) {
        shareInProgress = false;
        String result = ShareChannel.getChannelName(shareCallback.getShareType()) + "分享成功";
        ToastUtil.showToast(getAppContext(), result);
    }

    public void shareTo(final ShareContent shareContent, final ShareChannel channel) {
        // Null content, and channel types outside 1 to 6, end with a toast. Type 3 is the only one
        // that gets a ShareAction from ShareFactory, so types 1, 2, 4, 5 and 6 pass the checks yet
        // do nothing.
        if (shareContent == null) {
            ToastUtil.showToast(getAppContext(), "分享数据有误");
            return;
        }
        if (channel == null || channel.type <= 0 || channel.type >= 7) {
            ToastUtil.showToast(getAppContext(), "无效类型");
            return;
        }
        ShareAction shareCallback = null;
        // only channel type 3 is handled here
        if (3 == channel.type) {
            shareCallback = ShareFactory.create(getAppContext(), channel);
        }
        if (shareCallback != null) {
            // The request is built with this fragment as its ShareListener and passed to execute
            // before launch is called with the content.
            ShareRequest _request = new ShareRequest(shareCallback, this, shareContent);
            shareCallback.execute(_request);
            shareCallback.launch(shareContent);
        }
    }

    public void refreshQrcode() {
        // Reloads the code only after onCreateView has set qrcodeImage and when the key is
        // non-empty; otherwise it does nothing.
        if (!TextUtils.isEmpty(parentClassKey) && qrcodeImage != null) {
            loadPayQrcode(parentClassKey,
                    qrcodeImage);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, which the InflateParams suppression covers. getArguments must
        // be non-null, since every argument read below calls it directly.
        View content = inflater.inflate(R.layout.fragment_buy_class_pay, null);
        position = getArguments().getInt("position", 1);
        className = getArguments().getString("current_class_name");
        classPrice = getArguments().getFloat("current_class_price", 0.00f);
        parentClassKey = getArguments().getString("buy_class_in_parent_key");
        classStatus = getArguments().getInt("current_class_status");

        shareButton = (TextView) content.findViewById(R.id.skin_pay_qrcode_share);
        qrcodeImage = (ImageView) content.findViewById(R.id.pay_qrcode_img);
        TextView countTv = (TextView) content.findViewById(R.id.skin_pay_count);
        ImageView logoImg = (ImageView) content.findViewById(R.id.pay_qrcode_img_logo);

        // The stored price is divided by 100 as a float, so 1990 shows as "¥19.9" and 2000 as
        // "¥20.0".
        countTv.setText("\u00A5" + classPrice / 100f);
        content.findViewById(R.id.skin_pay_qrcode_share).setOnClickListener(this);

        // Positions 1 and 2 each set their label and logo, and log a statistics event only when
        // classStatus is 1.
        switch (position) {
            case 1:
                shareButton.setText("微信发给家长支付");

                if (classStatus == 1) {
                    StatisticsUtil.onEvent(getAppContext(), "100270", null);
                }
                logoImg.setImageDrawable(getResources().getDrawable(R.drawable.share_wechat_d));
                break;

            case 2:
                shareButton.setText("分享给家长支付");
                if (classStatus == 1) {
                    StatisticsUtil.onEvent(getAppContext(), "100272", null);
                }
                logoImg.setImageDrawable(getResources().getDrawable(R.drawable.share_ali_d));
                break;
            default:
                break;
        }

        // The QR request goes out on every view creation, even when parentClassKey is empty or
        // null.
        loadPayQrcode(parentClassKey, qrcodeImage);
        return content;
    }

    @Override
    public void onClick(View v) {
        // Statistics are logged before the goodsNo check, so a tap is counted even when the share
        // cannot go ahead.
        switch (v.getId()) {
            case R.id.skin_pay_qrcode_share:
                if (classStatus == 0) {
                    if (position == 2) {
                        StatisticsUtil.onEvent(getAppContext(), "100225", null);
                    } else if (position == 1) {
                        StatisticsUtil.onEvent(getAppContext(), "100223", null);
                    }
                } else {
                    if (position == 2) {
                        StatisticsUtil.onEvent(getAppContext(), "100273", null);
                    } else if (position == 1) {
                        StatisticsUtil.onEvent(getAppContext(), "100271", null);
                    }
                }
                if (goodsNo == null) {
                    ToastUtil.showToast(getAppContext(), R.string.convert_centre_no_network_toast);
                    return;
                }
                // Position 2 opens the dialog only when shareModel has a share list. Position 1
                // first checks that the named app package is installed.
                if (position == 2 && shareModel.getShareList() != null) {
                    showShareDialog();
                } else if (position == 1) {
                    boolean installed = AppInfoUtils.isAppInstalled(getAppContext(), "com.tencent.mm");
                    if (installed) {
                        // The flag is set before shareItem is checked. With a null shareItem
                        // nothing is shared, and the flag stays set until onResume or a share
                        // callback clears it.
                        if (!shareInProgress) {
                            shareInProgress = true;
                            ShareItem shareItem = this.shareItem;
                            if (shareItem != null) {
                                ShareContent shareContent = new ShareContent(shareItem.getShareTitle(),
                                        shareItem.getShareImg(), null, shareItem.getShareContent(), shareItem.getShareURL(), null);
                                ShareChannel channel = new ShareChannel(shareItem.getType(), shareItem.getShareTitle());
                                shareTo(shareContent, channel);
                            }
                        }
                    } else {
                        ToastUtil.showToast(getAppContext(), "没有安装微信客户端");
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is cancelled before super.onDestroy, so it is closed while the fragment is
        // torn down.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.cancel();
            shareDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag here lets the button work again after returning to this screen, even
        // when no share callback arrived.
        shareInProgress = false;
    }

    @Override
    protected String getPageCode() {
        return null;
    }
}
