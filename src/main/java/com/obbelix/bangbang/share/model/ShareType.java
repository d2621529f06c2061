/*
 * Describes one share target by an int code, a display name and an icon drawable. It also holds
 * the code and name constants for each supported target. The three-argument constructor fills a
 * missing name from the code and replaces a zero icon with a fixed drawable for that code.
 * ShareFactory switches on getType to pick the matching ShareAction.
 */
package com.obbelix.bangbang.share.model;

import com.obbelix.comm.StringUtil;
import com.obbelix.resource.R;

public class ShareType {

    /**
     * 短信
     */
    public static final int SMS = 6;
    public static final String NAME_SMS = "手机短信";

	/**
     * QQ好友
     */
	public static final int Q_Q = 1;
	public static final String NAME_Q_Q = "QQ好友";
	/**
     * QQ空间
     */
    public static final int QZONE = 2; // QQ空间
    public static final String NAME_QZONE = "QQ空间";

    /**
     * 微信好友
     */
    public static final int WECHAT = 3;
    public static final String NAME_WECHAT = "微信好友";

    /**
     * 朋友圈
     */
    public static final int WECHAT_TIMELINE = 4;
    public static final String NAME_WECHAT_TIMELINE = "微信朋友圈";

    /**
     * 新浪微博
     */
    public static final int SINA_WEIBO = 5;
    public static final String NAME_SINA_WEIBO = "新浪微博";

    /**
     * 未定义的分享类型
     */
    public static final int UNDEFINED = 7;

    /**
     * These public fields can be changed directly, bypassing the setters; setType does not refresh
     * the icon.
     */
    public int type = -1;
    public String name = null;
    public int shareIconResId = 0;

    public ShareType(int type) {
        this(type, null);
    }

    public ShareType(int type, String name) {
        this(type, name, 0);
    }


    public ShareType(int type, String name, int shareIconResId) {

        this.type = type;
        // getName reads the name field while it is still null here, so a null argument resolves
        // through getNameByType.
        this.name = (name == null) ? getName(): name;
        this.shareIconResId = shareIconResId;

        // Only a zero icon is replaced, and UNDEFINED or unknown codes keep 0. For example, new
        // ShareType(ShareType.QZONE) gets R.drawable.share_qzone and the name "QQ空间".
        if(this.shareIconResId == 0) {
            if (Q_Q == type) {
                this.shareIconResId = R.drawable.share_qq;
            } else if (QZONE == type) {
                this.shareIconResId = R.drawable.share_qzone;
            } else if (WECHAT == type) {
                this.shareIconResId = R.drawable.share_wechat;
            } else if (WECHAT_TIMELINE == type) {
                this.shareIconResId = R.drawable.share_wechat_timeline;
            } else if (SMS == type) {
                this.shareIconResId = R.drawable.share_sms;
            } else if (SINA_WEIBO == type) {
                this.shareIconResId = R.drawable.share_sina_weibo;
            }
        }
    }

    /**
     * Returns "undefined" for UNDEFINED and for any code without a name constant.
     */
    public static String getNameByType(int type) {
        String name = "undefined";
        switch (type) {
            case SMS:
                name = NAME_SMS;
                break;
            case Q_Q:
                name = NAME_Q_Q;
                break;
            case QZONE:
                name = NAME_QZONE;
                break;
            case WECHAT:
                name = NAME_WECHAT;
                break;
            case WECHAT_TIMELINE:
                name = NAME_WECHAT_TIMELINE;
                break;
            case SINA_WEIBO:
                name = NAME_SINA_WEIBO;
                break;
            default:
                name = "undefined";
                break;
        }
        return name;
    }

    /**
     * When StringUtil.isNotBlank rejects the stored name, this falls back to the name for the
     * current code, so after setType the fallback follows the new code.
     */
    public String getName() {
        if(StringUtil.isNotBlank(name))
            return name;
        else
            return getNameByType(getType());
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

}
