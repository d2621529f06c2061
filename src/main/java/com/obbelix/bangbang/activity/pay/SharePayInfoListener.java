package com.obbelix.bangbang.activity.pay;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.CommShareModel;
import com.obbelix.bangbang.model.SharePayInfo;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.share.model.ShareChannel;
import com.obbelix.bangbang.share.model.ShareItem;
import com.obbelix.bangbang.share.model.ShareType;
import com.obbelix.util.ToastUtil;

/**
 * Hears what BuyClassPayFragment's share button sends to a parent: for the Alipay page (position
 * 2) the QQ and SMS items of the share dialog, with the Alipay link; for the WeChat page (1) the
 * WeChat item.
 */
class SharePayInfoListener extends ApiRequest.Listener<SharePayInfo> {

    private final BuyClassPayFragment fragment;

    SharePayInfoListener(BuyClassPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(SharePayInfo info) {
        if (!fragment.isAdded() || info == null) {
            return;
        }
        if (!info.isSuccess()) {
            ToastUtil.showToast(fragment.getAppContext(), info.getMsg());
            return;
        }
        SharePayInfo.PayShareModel channels = info.getShareList();
        if (channels == null) {
            return;
        }
        if (fragment.position == 2) {
            CommShareModel.CommShareItem qq = channels.getQq();
            if (qq != null) {
                qq.setShareType(new ShareChannel(ShareType.Q_Q));
                qq.setShareUrl(qq.getShareUrlAli());
                fragment.shareModel.addShareItem(qq);
            }
            CommShareModel.CommShareItem sms = channels.getSms();
            if (sms != null) {
                // The server's SMS text holds "XX" where the link goes.
                String url = sms.getShareUrlAli();
                sms.setShareType(new ShareChannel(ShareType.SMS));
                sms.setContent(sms.getContent().replace("XX", url));
                sms.setShareUrl(url);
                fragment.shareModel.addShareItem(sms);
            }
        } else if (fragment.position == 1 && channels.getWeixin() != null) {
            CommShareModel.CommShareItem wx = channels.getWeixin();
            fragment.shareItem = new ShareItem(ShareType.WECHAT, R.drawable.share_wechat_d, ShareType.NAME_WECHAT,
                    wx.getTitle(), wx.getContent(), wx.getShareUrlWeixin(), wx.getImgUrl(), 0);
        }
    }
}
