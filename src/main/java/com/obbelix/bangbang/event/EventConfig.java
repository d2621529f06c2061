/*
 * Holds the string names under which user actions, page views and timings are reported as events,
 * plus a few short key strings; the class defines only constants.
 */
package com.obbelix.bangbang.event;

public class EventConfig {
    /**
     * UMENG_EVENT_SPLASH_PV and PV_SPLASH share the value splash_pv, so events logged through
     * either constant carry the same name.
     */
    public static final String UMENG_EVENT_SPLASH_PV = "splash_pv";
    public static final String UMENG_EVENT_HISTORY_FEED_LIVE_CLICK = "history_feed_live_click";
    public static final String HISTORY_LIVE_FEED_VIDEO_SHARE_CLICK = "history_live_feed_video_share_click";//"点击制作视频分享按钮PV"

    public static final String ACTION_TYPE_START_APP = "boot";

    public static final String APP_USAGE = "app_usage";//"用户h5使用情况"

    //检测用户已安装的本app没有的指定包
    public static final String INSTALLED_APPS = "installed_apps";


    //live_button_click 直播框
    public static final String LIVE_BUTTON_CLICK = "live_button_click";
    public static final String LIVE_BUTTON_SHOW = "live_button_show";

    public static final String PV_SPLASH = "splash_pv";

    public static final String CLICK_LIVE_NOT_OPEN_TRY = "live_not_open_try";//直播未开启，点击“重试”PV线
    public static final String CLICK_LIVE_NOT_OPEN_CANCEL = "live_not_open_cancel";

    public static final String PV_AUDIO_PERMISSION_GUIDE = "audio_permission_guide_pv";//"音频权限引导页PV"

    public static final String SERVER_UPDATE_COMPLETE = "server_update_complete";//“下载完成，点击安装后，服务器数据更新点击统计”
    public static final String SERVER_UPDATE_CLICK = "server_update_click";//“更新提示弹窗，点击上面按钮后，服务器数据更新点击统计”
    public static final String SERVER_UPDATE_PV = "server_update_pv";// “更新提示弹窗，出现服务器数据更新PV”

    public static final String SEARCH_RESPOND_TIME = "search_respond_time";//"拍照按钮点击到进入搜索结果页的响应时间"

    public static final String SEARCH_PREPARE_TIME = "search_prepare_time";//"拍照按钮点击到进入搜索输入页的响应时间"

    public static final String RIGION_UNAVAILABLE_PV = "rigion_unavailable_pv";//"地区不支持PV"

    /**
     * These three use dotted and hyphenated names, unlike the underscore names used elsewhere in
     * this class.
     */
    public static final String POPUP_OUT_OF_BALANCE = "web.act.popup.pv";//"余额不足弹窗PV"
    public static final String POPUP_OUT_OF_BALANCE_BUY = "web.act.popup-buy.click";//"余额不足弹窗>>继续购买"
    public static final String POPUP_OUT_OF_BALANCE_IGNORE = "web.act.popup-ignor.click";//"余额不足弹窗>>暂不购买"

    /**
     * The PARAMS_ constants are short key strings, not event names like the constants above.
     */
    public static final String PARAMS_V1 = "v1";
    public static final String PARAMS_V2 = "v2";
    public static final String PARAMS_V3 = "v3";
    public static final String PARAMS_ORIGIN = "origin";
}
