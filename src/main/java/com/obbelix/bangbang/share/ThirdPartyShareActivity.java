/*
 * Lists four share targets (QQ friend, Qzone, WeChat friend, WeChat Moments) and receives their
 * results as the ShareListener. Item texts, the image URL and the Qzone and Moments online flags
 * come from the heartbeat ShareSwitch when it is available, and from string resources and defaults
 * otherwise. On creation it fetches share status from the server, clears the red-dot preference
 * and broadcasts the switch action. A successful Qzone or Moments share whose item status is still
 * NO triggers applyReward, and an OK result for request 10000 marks the matching item APPLYED.
 * Share results reach the UI as message 10002, which carries a tip string, on the main-looper
 * ShareMessageHandler.
 */
package com.obbelix.bangbang.share;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.adapter.ShareItemAdapter;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.ShareStatus;
import com.obbelix.bangbang.model.ShareSwitch;
import com.obbelix.bangbang.service.HeartBeatService;
import com.obbelix.bangbang.share.platform.ShareCallback;
import com.obbelix.bangbang.share.platform.ShareListener;
import com.obbelix.bangbang.share.platform.ShareRequest;
import com.obbelix.bangbang.share.manager.ShareHelper;
import com.obbelix.bangbang.share.model.ShareChannel;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.share.model.ShareItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdPartyShareActivity extends BaseActivity3 implements ShareListener {

    /**
     * The order is fixed: 0 QQ, 1 Qzone, 2 WeChat friend, 3 Moments. onActivityResult and
     * onComplete look items up by indices 1 and 3.
     */
    List<ShareItem> shareItems = new ArrayList<ShareItem>();
    private ListView listView;
    ShareItemAdapter shareAdapter;
    /**
     * Bound to the main looper; messages 10001 and 10002 are removed in onDestroy so that none is
     * handled after the activity is gone.
     */
    private Handler handler = new ShareMessageHandler(this, Looper.getMainLooper());
    private BroadcastReceiver switchReceiver = new SwitchBroadcastReceiver(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdparty_share_fragment);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obbelix.bangbang.broadcast.thirdparty_share_switch");
        // Registered for the same action that onCreate broadcasts at its end, so this receiver
        // also gets that broadcast; it is unregistered in onDestroy.
        registerReceiver(switchReceiver, intentFilter);

        listView = (ListView) findViewById(R.id.skin_thirdparty_share_list_view);
        String title = getString(R.string.share_title);
        String qqText = getString(R.string.share_qq_text);
        String wxText = getString(R.string.share_wx_text);
        String imgUrl = "";
        int qqOnline = 0;
        int wxOnline = 0;
        // When no switch is available, the defaults stay in place: the resource texts, an empty
        // image URL and online flags of 0.
        ShareSwitch shareSwitch = HeartBeatService.getShareSwitch();
        if (shareSwitch != null) {
            qqText = shareSwitch.getQqText();
            wxText = shareSwitch.getWxText();
            imgUrl = shareSwitch.getImg();
            qqOnline = shareSwitch.getQqOnline();
            wxOnline = shareSwitch.getWxOnline();
        }

        // The first argument numbers the items 1 to 4; the last is 0 for both friend items and the
        // switch's online flag for Qzone and Moments.
        ShareItem qq = new ShareItem(1, R.drawable.qq, "分享给QQ好友", title, qqText, "http://www.studyapp.example/marketing/download.html", imgUrl, 0);
        ShareItem qzone = new ShareItem(2, R.drawable.qzone, "分享到QQ空间", title, qqText, "http://www.studyapp.example/marketing/download.html", imgUrl, qqOnline);
        ShareItem wx = new ShareItem(3, R.drawable.wechat, "分享给微信好友", title, wxText, "http://www.studyapp.example/marketing/weixin.html", imgUrl, 0);
        ShareItem wxwf = new ShareItem(4, R.drawable.friend, "分享到朋友圈", title, wxText, "http://www.studyapp.example/marketing/weixin.html", imgUrl, wxOnline);

        shareItems.add(0, qq);
        shareItems.add(1, qzone);
        shareItems.add(2, wx);
        shareItems.add(3, wxwf);

        shareAdapter = new ShareItemAdapter(getApplicationContext(), handler, shareItems);
        listView.setAdapter(shareAdapter);
        // Availability follows the skin state, and applySkin refreshes it again.
        shareAdapter.setAvailable(getSkinState());
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new ShareItemClickListener(this));
        fetchShareStatus();
        //重置红点
        PrefsUtil.putBoolean("common_prefs", "thirdparty_share", false);
        // The broadcast follows the preference write so that receivers of the switch action see
        // the cleared value.
        Intent intent = new Intent();
        intent.setAction("com.obbelix.bangbang.broadcast.thirdparty_share_switch");
        sendBroadcast(intent);
    }

    private void fetchShareStatus() {
        Map<String, String> params = new HashMap<String, String>();
        String url = ApiUrls.getUrl("1000064");
        ApiRequest request = new ApiRequest(url, params, ShareStatus.class, new ShareStatusCallback(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    private void applyReward(String channel) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("shareChannel", channel);
        String url = ApiUrls.getUrl("1000062");
        // The channel is "0" for Qzone or "1" for Moments, as passed from onComplete, and it is
        // also handed to the callback.
        ApiRequest request = new ApiRequest(url, params, BBObject.class, new ApplyRewardCallback(this, channel));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    @Override
    public boolean applySkin() {
        // When the base class declines to apply the skin, the list is left untouched.
        if (!super.applySkin())
            return false;
        ((ListView) findViewById(R.id.skin_thirdparty_share_list_view)).setDividerHeight(1);
        if (shareAdapter != null) {
            shareAdapter.setAvailable(getSkinState());
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 10000 is handled; platform_type 2 marks the Qzone item and
        // 4 the Moments item, while any other value changes nothing.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            int type = data.getIntExtra("platform_type", -1);
            ShareItem shareItem = null;
            if (type == 2) {
                shareItem = shareItems.get(1);
            } else if (type == 4) {
                shareItem = shareItems.get(3);
            }
            if (shareItem != null) {
                shareItem.setStatus(ShareItem.ApplyStatus.APPLYED);
                shareItem.setTip("已领取5元红包");
                shareAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(10001);
            handler.removeMessages(10002);
        }
        unregisterReceiver(switchReceiver);
        // Shared share-helper state is released after the receiver is unregistered.
        ShareHelper.release();
    }


    @Override
    public void onError(ShareCallback callback, int errorCode, Throwable cause) {
        cause.printStackTrace();
        // Matching is done by simple class name, so any exception class with one of these names
        // selects the same tip; all three WeChat names give the "no WeChat client" tip.
        String simpleName = cause.getClass().getSimpleName();
        String tips;
        if ("WechatClientNotExistException".equals(simpleName)
                || "WechatTimelineNotSupportedException".equals(simpleName)
                || "WechatFavoriteNotSupportedException".equals(simpleName)) {
            tips = "没有检测到微信客户端";
        } else if ("QQClientNotExistException".equals(simpleName)) {
            tips = "没有检测到QQ客户端";
        } else {
            tips = ShareChannel.getLabel(callback.getChannel()) + "分享失败";
        }
        // The tip travels as message 10002 so that ShareMessageHandler handles it on the main
        // looper.
        Message msg = handler.obtainMessage(10002);
        msg.obj = tips;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(ShareCallback callback, int errorCode) {
        //cancel
        String text = ShareChannel.getLabel(callback.getChannel()) + "分享已取消";

        Message msg = handler.obtainMessage(10002);
        msg.obj = text;
        handler.sendMessage(msg);
        // A cancel also schedules message 10001 to arrive 500 ms later.
        handler.sendEmptyMessageDelayed(10001, 500L);
    }

    @Override
    public void onComplete(ShareCallback callback, int errorCode, HashMap<String, Object> data) {
        //success
        String tips = ShareChannel.getLabel(callback.getChannel()) + "分享成功";
        Message msg = handler.obtainMessage(10002);
        msg.obj = tips;
        handler.sendMessage(msg);
        // Statistics index: 1 QQ, 2 Qzone, 3 Wechat, 4 WechatTimeLine, and 0 for any other
        // platform name.
        int index = 0;
        if ("QQ".equals(callback.getPlatform())) {
            index = 1;
        } else if ("Qzone".equals(callback.getPlatform())) {
            index = 2;
            ShareItem shareItem = shareItems.get(1);
            // Enum compareTo returns 0 only for the same constant, so a reward is requested only
            // while the Qzone item's status is still NO.
            int flag = ShareItem.ApplyStatus.NO.compareTo(shareItem.getStatus());
            if (flag == 0) {
                applyReward("0");
            }
        } else if ("Wechat".equals(callback.getPlatform())) {
            index = 3;
        } else if ("WechatTimeLine".equals(callback.getPlatform())) {
            index = 4;
            ShareItem shareItem = shareItems.get(3);
            int res = ShareItem.ApplyStatus.NO.compareTo(shareItem.getStatus());
            if (res == 0) {
                applyReward("1");
            }
        }
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("type", "1");
        datas.put("index", String.valueOf(index));
        // Each completed share, rewarded or not, records a "shareFriendsApp" event with type "1".
        StatisticsUtil.recordEvent(getApplicationContext(), "shareFriendsApp", datas);
    }

    public void startShare(ShareContent content, ShareChannel channel) {
        if (content == null) {
            ToastUtil.show(getApplicationContext(), "分享数据有误");
            return;
        }
        // Only channel codes 1 to 6 pass; for example, 0 or 7 shows the invalid-type toast and
        // nothing is shared.
        if (channel == null || channel.code <= 0 || channel.code >= 7) {
            ToastUtil.show(getApplicationContext(), "无效类型");
            return;
        }
        // A null callback from ShareHelper ends the call silently, without any toast.
        ShareCallback callback = ShareHelper.create(this, channel);
        if (callback != null) {
            // The request, which ties together the callback, this listener and the content, is
            // attached before share is called.
            callback.setRequest(new ShareRequest(callback, this, content));
            callback.share(content);
        }
    }
}
