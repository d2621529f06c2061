package com.obbelix.bangbang.activity.pay;

import android.widget.ImageView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.LivePayment;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.pay.qrcode.QrCodeGenerator;
import com.obbelix.util.ToastUtil;

/**
 * Hears the order that BuyClassPayFragment places for a parent to pay: shows its pay string as a
 * QR code, loads what the share button sends and starts asking whether the order is paid.
 */
class LivePaymentListener extends ApiRequest.Listener<LivePayment> {

    private final BuyClassPayFragment fragment;
    private final String goodsNo;
    private final ImageView imageView;

    LivePaymentListener(BuyClassPayFragment fragment, String goodsNo, ImageView imageView) {
        this.fragment = fragment;
        this.goodsNo = goodsNo;
        this.imageView = imageView;
    }

    @Override
    public void onResponse(LivePayment payment) {
        if (!fragment.isAdded()) {
            return;
        }
        if (!AliPayCallback.isPayable(fragment.getAppContext(), payment)) {
            return;
        }
        fragment.isPaying = true;
        fragment.payNote = payment.getOrderNo();
        int size = ToastUtil.dip2px(fragment.getAppContext(), 180);
        imageView.setImageBitmap(QrCodeGenerator.createQrBitmap(payment.getPayStr(), size, size));
        fragment.goodsNo = goodsNo;
        fragment.loadSharePayInfo(goodsNo, goodsNo);
        fragment.handler.sendEmptyMessageDelayed(BuyClassPayHandler.QUERY_ORDER, 1000);
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (fragment.isAdded()) {
            ToastUtil.showToast(fragment.getAppContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
