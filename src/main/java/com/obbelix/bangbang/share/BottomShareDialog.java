/*
 * Bottom-anchored dialog that lists share targets in a grid and runs the chosen share. Items come
 * from a CommShareModel list or from the channel bit mask of a ShareModel. Each share URL, or the
 * SMS text, is tagged with an xbjfr parameter holding that target's channel bit. A grid click
 * builds a ShareContent and calls startShare, which launches a ShareFactory action (or an SMS
 * intent) and hides the dialog. The dialog is itself the action's ShareListener: complete, cancel
 * and error results go to the optional OnShareListener, then a toast is posted on the main thread
 * and ShareFactory is reset. The constructors must call initWindow before setupView, since
 * initWindow binds gridView.
 */
package com.obbelix.bangbang.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.comm.model.CommShareModel;
import com.obbelix.bangbang.share.manager.ShareFactory;
import com.obbelix.bangbang.share.model.GridViewWithDivider;
import com.obbelix.bangbang.share.model.ShareContent;
import com.obbelix.bangbang.share.model.ShareItem;
import com.obbelix.bangbang.share.model.ShareModel;
import com.obbelix.bangbang.share.model.ShareType;
import com.obbelix.bangbang.share.platform.ShareAction;
import com.obbelix.bangbang.share.platform.ShareListener;
import com.obbelix.bangbang.share.platform.ShareRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BottomShareDialog extends Dialog implements View.OnClickListener, ShareListener {

    public static final int TYPE_ACTIVITY = 1000;
    public static final int TYPE_ANSWER = 2000;
    public static final int TYPE_HOMEWORK_RADAR = 3000;
    public static final int TYPE_INVITE = 4000;
    public static final int TYPE_LIVE_END = 5000;
    public static final int TYPE_FEED_SEARCH = 6000;
    public static final int TYPE_CREDIT_MALL = 7000;

    private Activity activity;
    private ShareAdapter adapter;
    private int srcType;
    private List<ShareItem> shareItems;
    private OnShareListener shareListener;
    private GridViewWithDivider gridView;
    private View contentView;
    private String successMessage = null;
    private String cancelMessage = null;
    private boolean showCancel = true;

    private boolean shouldNotApplyTheme;

    private String actId;

    private IUserEventShare userEventShare;

    /**
     * One bit per target. A ShareModel's channel is tested against these masks, and the same value
     * becomes the xbjfr tag. For example, channel 5 (binary 101) yields only QQ and WeChat
     * friends, with xbjfr=1 and xbjfr=4.
     */
    private final int qqChannel = 1 << 0;
    private final int qzoneChannel = 1 << 1;
    private final int wechatChannel = 1 << 2;
    private final int wechatTimelineChannel = 1 << 3;
    private final int smsChannel = 1 << 4;
    private final int weiboChannel = 1 << 5;

    /**
     * With a null model no items are built and setupView is not called, so the grid gets no
     * adapter and the cancel button gets no click listener.
     */
    public BottomShareDialog(Activity context, CommShareModel shareModel) {
        super(context, R.style.BottomUpDialog);
        shareItems = new ArrayList<ShareItem>();
        initWindow(context);
        if (null != shareModel) {
            this.srcType = shareModel.getSrcType();
            this.actId = "-1";
            // Sorts the list getShareList returns by its natural order, which sets the order of
            // the grid cells.
            Collections.sort(shareModel.getShareList());
            for (CommShareModel.CommShareItem model : shareModel.getShareList())
            {
                ShareType shareType = model.getShareType();
                ShareItem item = null;
                if (shareType.type == ShareType.Q_Q) {
                    item = new ShareItem(shareType.type, shareType.shareIconResId,
                            shareType.name, model.getTitle(), model.getContent(),
                            model.getShareUrl() + appendSeparator(model.getShareUrl()) + "xbjfr=" + qqChannel, model.getImgUrl(), 0);
                } else if(shareType.type == ShareType.QZONE) {
                    item = new ShareItem(shareType.type, shareType.shareIconResId,
                            shareType.name, model.getTitle(), model.getContent(),
                            model.getShareUrl() + appendSeparator(model.getShareUrl()) + "xbjfr=" + qzoneChannel, model.getImgUrl(), 0);
                } else if(shareType.type == ShareType.WECHAT) {
                    item = new ShareItem(shareType.type, shareType.shareIconResId,
                            shareType.name, model.getTitle(), model.getContent(),
                            model.getShareUrl() + appendSeparator(model.getShareUrl()) + "xbjfr=" + wechatChannel, model.getImgUrl(), 0);
                } else if(shareType.type == ShareType.WECHAT_TIMELINE) {
                    item = new ShareItem(shareType.type, shareType.shareIconResId,
                            shareType.name, model.getTitle(), model.getContent(),
                            model.getShareUrl() + appendSeparator(model.getShareUrl()) + "xbjfr=" + wechatTimelineChannel, model.getImgUrl(), 0);
                } else if(shareType.type == ShareType.SINA_WEIBO) {
                    item = new ShareItem(shareType.type, shareType.shareIconResId,
                            shareType.name, model.getTitle(), model.getContent(),
                            model.getShareUrl() + appendSeparator(model.getShareUrl()) + "xbjfr=" + weiboChannel, model.getImgUrl(), 0);
                } else if(shareType.type == ShareType.SMS) {
                     // SMS carries its tag in the message text instead of the URL, because sendSms
                     // sends the text as the message body.
                     item = new ShareItem(shareType.type, shareType.shareIconResId,
                            shareType.name, model.getTitle(), model.getContent() + appendSeparator(model.getContent()) + "xbjfr=" + smsChannel, model.getShareUrl(), model.getImgUrl(),0);
                }
                item.setRemark(model.getRemark());
                shareItems.add(item);
            }
            setupView();
        }
    }

    /**
     * Each set bit in channel adds one target, in the order QQ, Qzone, WeChat, WeChat timeline,
     * Weibo, SMS, whatever the bit values are. A null actId becomes "-1".
     */
    public BottomShareDialog(Activity context, ShareModel shareModel) {
        super(context, R.style.BottomUpDialog);
        shareItems = new ArrayList<ShareItem>();
        initWindow(context);
        this.srcType = shareModel.getSrcType();
        this.actId = shareModel.getActId() == null ? "-1" : shareModel.getActId();
        String title = shareModel.getTitle();
        String content = shareModel.getContent();
        String shareURL = shareModel.getShareUrl();
        String pic = shareModel.getImgUrl();
        int channel = shareModel.getChannel();
        if ((channel & qqChannel) > 0) {
            shareItems.add(new ShareItem(1, R.drawable.share_qq,
                    "QQ好友", title, content,
                    shareURL + appendSeparator(shareURL) + "xbjfr=" + qqChannel, pic, 0));
        }
        if ((channel & qzoneChannel) > 0) {
            shareItems
                    .add(new ShareItem(2, R.drawable.share_qzone,
                            "QQ空间", title, content,
                            shareURL + appendSeparator(shareURL) + "xbjfr=" + qzoneChannel, pic, 0));
        }
        if ((channel & wechatChannel) > 0) {
            shareItems.add(new ShareItem(3, R.drawable.share_wechat,
                    "微信好友", title, content,
                    shareURL + appendSeparator(shareURL) + "xbjfr=" + wechatChannel, pic, 0));
        }
        if ((channel & wechatTimelineChannel) > 0) {
            shareItems.add(new ShareItem(4,
                    R.drawable.share_wechat_timeline, "微信朋友圈",
                    title, content,
                    shareURL + appendSeparator(shareURL) + "xbjfr=" + wechatTimelineChannel, pic, 0));
        }
        if ((channel & weiboChannel) > 0) {
            shareItems.add(new ShareItem(5,
                    R.drawable.share_sina_weibo, "新浪微博", title, content,
                    shareURL + appendSeparator(shareURL) + "xbjfr=" + weiboChannel, pic, 0));
        }
        if ((channel & smsChannel) > 0) {
            shareItems.add(new ShareItem(6, R.drawable.share_sms,
                    "手机短信", title,
                    content + appendSeparator(content) + "xbjfr=" + smsChannel, shareURL, pic,0));
        }
        setupView();
    }

    /**
     * Picks the separator placed before "xbjfr=". For example, "page" gets "?" and "page?id=3"
     * gets "&". A blank string gets "&".
     */
    private String appendSeparator(String url) {
        if (StringUtil.isNotBlank(url)) {
            return url.contains("?") ? "&" : "?";
        } else {
            return "&";
        }
    }

    private void setupView() {
        // At most four columns. Three items give one row of three; six items give four columns
        // over two rows.
        gridView.setNumColumns(shareItems.size() <= 4 ? shareItems.size() : 4);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ShareAdapter();
        gridView.setAdapter(adapter);
        gridView.setDividerAlpah(153);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The bounds check guards positions past the list. The double-click guard stops
                // one tap from starting two shares.
                if (shareItems.size() <= position) {
                    return;
                }
                if (!ViewUtil.isFastDoubleClick()) {
                    ShareItem item = shareItems.get(position);
                    if(item != null) {
                        if(userEventShare != null) {
                            // The listener receives the grid position before the share starts.
                            userEventShare.setShareItem(position);
                        }
                        ShareContent content = new ShareContent(item.getShareTitle(),item.getShareImg(),
                                null,item.getShareContent(),item.getShareURL(),null);
                        // The item's remark becomes the content extra, which sendSms uses as the
                        // recipient in the smsto: URI.
                        content.setExtra(item.getRemark());
                        ShareType type = new ShareType(item.getType(),item.getShareTitle());
                        startShare(content,type);
                    }
                }

            }
        });

        findViewById(R.id.share_dialog_cancel).setOnClickListener(this);
        // Visibility follows showCancel; setShowCancel updates it again if changed after
        // construction.
        findViewById(R.id.share_dialog_cancel).setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the activity for inflating cells and starting intents. Copying the current window
     * attributes before overriding width and height keeps the theme's other window settings; the
     * result is a full-width, content-height panel at the bottom of the screen.
     */
    private void initWindow(Activity context)
    {
        activity = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.share_dialog,null);
        setContentView(contentView);

        setCanceledOnTouchOutside(true);

        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window w = getWindow();
        lp.copyFrom(w.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        gridView = (GridViewWithDivider)findViewById(R.id.share_dialog_gv);
    }

    /**
     * ACTION_VIEW on an smsto: URI opens a messaging app, with the message prefilled from the
     * sms_body extra.
     */
    private void sendSms(ShareContent content) {
        Uri smsToUri = Uri.parse("smsto:" + content.getExtra());
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", content.getDescription());
        activity.startActivity(intent);
    }

    /**
     * Used once a share has a result: it calls the base cancel directly so
     * OnShareListener.onAppCanceled is not reported for a share that already finished.
     */
    private void dismissAfterShare() {
        super.cancel();
        ShareFactory.reset();
    }

    @Override
    public void cancel() {
        super.cancel();
        ShareFactory.reset();
        if (shareListener != null) {
            shareListener.onAppCanceled();
        }
    }

    class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            return shareItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on each call and fills its icon and title from the item at
            // that position.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.share_radar_dialog_item, null);

            TextView titleTV = (TextView) convertView
                    .findViewById(R.id.share_dialog_item_title_tv);
            ImageView iconIV = (ImageView) convertView
                    .findViewById(R.id.share_dialog_item_iv);

            ShareItem item = shareItems.get(position);
            iconIV.setImageResource(item.getIconId());
            titleTV.setText(item.getTitle());
            titleTV.setTextColor(activity.getResources().getColor(R.color.te_text_segment_1));
            return convertView;
        }

    }

    public OnShareListener getOnShareListener() {
        return shareListener;
    }

    @Override
    public void onCancel(final ShareAction action, int requestCode) {
        if (shareListener != null) {
            shareListener.onPlatformCanceled(action,requestCode);
        }
        final String message = (cancelMessage == null) ? ShareType
                .getNameByType(action.getShareType()) + "分享已取消" : cancelMessage;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                APPUtil.showToast(message);
                dismissAfterShare();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!ViewUtil.isFastDoubleClick()) {
            if (v.getId() == R.id.share_dialog_cancel) {
                cancel();
            }
        }

    }

    @Override
    public void onComplete(final ShareAction action, int requestCode,
            HashMap<String, Object> data) {
        if (shareListener != null) {
            shareListener.onComplete(action,requestCode,data);
        }
        final String message = (successMessage == null) ? ShareType
                .getNameByType(action.getShareType()) + "分享成功" : successMessage;

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                APPUtil.showToast(message);
                dismissAfterShare();
            }
        });
    }

    @Override
    public void onError(final ShareAction action, int requestCode,
            Throwable throwable) {
        if (shareListener != null) {
            shareListener.onError(action,requestCode,throwable);
        }
        throwable.printStackTrace();
        final String exceptionName = throwable.getClass().getSimpleName();
        final String message;
        if ("WechatClientNotExistException".equals(exceptionName)
                || "WechatTimelineNotSupportedException".equals(exceptionName)
                || "WechatFavoriteNotSupportedException".equals(exceptionName)) {
            message = "同学你还没有安装微信哦";
        } else if("QQClientNotExistException".equals(exceptionName))
        {
            message = "同学你还没有安装QQ哦";
        }else {
            message = ShareType.getNameByType(action.getShareType()) + "分享失败";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                APPUtil.showToast(message);
                dismissAfterShare();
            }
        });
    }

    /**
     * Can be called after construction; it updates the button's visibility right away as well as
     * the stored flag.
     */
    public void setShowCancel(boolean showCancel)
    {
        this.showCancel = showCancel;
        findViewById(R.id.share_dialog_cancel).setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public void setCancelMessage(String cancelMessage)
    {
        this.cancelMessage = cancelMessage;
    }

    public void setOnShareListener(OnShareListener shareListener)
    {
        this.shareListener = shareListener;
    }

    public void setShouldNotApplyTheme(boolean shouldNotApplyTheme) {
        this.shouldNotApplyTheme = shouldNotApplyTheme;
    }

    public void setSuccessMessage(String successMessage)
    {
        this.successMessage = successMessage;
    }

    public void setUserEventShare(IUserEventShare userEventShare) {
        this.userEventShare = userEventShare;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Null content or a type outside 1..6 shows a toast and shares nothing. SMS needs no
     * ShareAction, so the local type marks it (5) to tell it apart from a factory returning no
     * action.
     */
    public void startShare(ShareContent content, ShareType shareType) {
        if (content == null) {
            APPUtil.showToast("分享数据有误");
            return;
        }

        if (shareType == null || shareType.type <= 0|| shareType.type > 6) {
            APPUtil.showToast("无效类型");
            return;
        }

        ShareAction action = null;

        int type = 0;
        if (ShareType.Q_Q == shareType.type) {
            action = ShareFactory.create(activity, shareType);
            type = 1;
        } else if (ShareType.QZONE == shareType.type) {
            action = ShareFactory.create(activity, shareType);
            type = 2;
        } else if (ShareType.WECHAT == shareType.type) {
            action = ShareFactory.create(activity, shareType);
            type = 3;
        } else if (ShareType.WECHAT_TIMELINE == shareType.type) {
            action = ShareFactory.create(activity, shareType);
            type = 4;
        } else if(ShareType.SMS == shareType.type) {
            type = 5;
        } else if(ShareType.SINA_WEIBO == shareType.type) {
            action = ShareFactory.create(activity, shareType);
            type = 6;
        }

        // A share is launched only with a created action or for SMS. Otherwise nothing happens and
        // the dialog stays open.
        if (action != null || type == 5) {
            if (action != null) {
                // The request is registered with this dialog as listener before launch, so the
                // result callbacks above can reach it.
                action.execute(new ShareRequest(action, this,content));
                action.launch(content);
            } else if (type == 5) {
                sendSms(content);
            }

            if (shareListener != null) {
                // For SMS the action passed is null.
                shareListener.onStarted(action);
            }

            // Hides the dialog through the base cancel, skipping onAppCanceled and the
            // ShareFactory reset. The reset happens when the result arrives through
            // dismissAfterShare.
            super.cancel();
        }
    }

    /**
     * Caller hooks: onStarted after launch, onComplete, onError and onPlatformCanceled forwarded
     * from the platform, and onAppCanceled when the user dismisses the dialog without sharing.
     */
    public interface OnShareListener {
        void onStarted(ShareAction action);

        void onComplete(ShareAction action,int requestCode,HashMap<String, Object> data);

        void onError(ShareAction action, int requestCode, Throwable error);

        void onPlatformCanceled(ShareAction action, int requestCode);

        void onAppCanceled();

    }

    /**
     * Receives the position of the clicked grid cell, before the share for it starts.
     */
    public interface IUserEventShare {
        void setShareItem(int position);
    }
}
