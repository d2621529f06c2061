/*
 * Maps a ShareType code to a concrete ShareAction, which gives one platform handler per share. The
 * QQ, QZone and Weibo handlers need a CorePageActivity so they can open pages, so any other
 * Context yields null for those types. The two WeChat handlers accept any Context. reset clears
 * the request slots that ShareManager holds.
 */
package com.obbelix.bangbang.share.manager;

import android.content.Context;

import com.obbelix.bangbang.share.model.ShareType;
import com.obbelix.bangbang.share.platform.QQShareAction;
import com.obbelix.bangbang.share.platform.QZoneShareAction;
import com.obbelix.bangbang.share.platform.ShareAction;
import com.obbelix.bangbang.share.platform.WechatSessionShareAction;
import com.obbelix.bangbang.share.platform.WechatTimelineShareAction;
import com.obbelix.bangbang.share.platform.WeiboShareAction;
import com.obbelix.pluginbase.corepage.CorePageActivity;

/**
 * 分享处理器工厂类
 *
 */
public class ShareFactory {


    /**
     * 构造处理器
     *
     * @return 对应类型的处理器，无法构造时为null
     */
    public static ShareAction create(Context context, ShareType shareType) {
        // A null type fails fast instead of returning null, so a null result from create means an
        // unsupported type or context.
        if (shareType == null) {
            throw new NullPointerException("null ShareType");
        }

        ShareAction action = null;
        switch (shareType.getType()) {
            case ShareType.Q_Q: {
                // For a context that is not an activity, action stays null, so callers must check
                // the result before calling execute or launch.
                if (context instanceof CorePageActivity) {
                    action = new QQShareAction((CorePageActivity) context);
                }
                break;
            }
            case ShareType.QZONE: {
                if (context instanceof CorePageActivity) {
                    action = new QZoneShareAction((CorePageActivity) context);
                }
                break;
            }
            case ShareType.SINA_WEIBO: {

                if (context instanceof CorePageActivity)
                    action = new WeiboShareAction((CorePageActivity) context);

                break;
            }

            // The WeChat actions take a plain Context because they only pass it to the WeChat SDK
            // factory.
            case ShareType.WECHAT_TIMELINE: {
                action = new WechatTimelineShareAction(context);
                break;
            }
            case ShareType.WECHAT: {
                action = new WechatSessionShareAction(context);
                break;
            }
            // UNDEFINED, SMS and any unknown code all fall through to a null result.
            case ShareType.UNDEFINED: {

                break;
            }
            default:

                break;
        }
        return action;
    }

    /**
     * Drops the current, pending and last requests held by the ShareManager singleton.
     */
    public static void reset() {
        ShareManager.clearAll();
    }
}
