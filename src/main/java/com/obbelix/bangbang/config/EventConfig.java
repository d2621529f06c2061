/*
 * Gathers the names used as statistics keys for events and page views, along with the names of the
 * parameters that go with them. There are no methods or instance state; each member is a static
 * final String with a literal value. That makes each one a compile-time constant, so its text is
 * copied into the code that uses it, and a change only takes effect in code that is recompiled.
 */
package com.obbelix.bangbang.config;

/**
 * 统计key
 * if 表示点击或者是事件，pv表示进入该页面
 */
public class EventConfig {
    //事件统计的参数v1v2v3
    public final static String PARAMS_V1 = "v1";
    public final static String PARAMS_V2 = "v2";
    public final static String PARAMS_V3 = "v3";
    public final static String PARAMS_ORIGIN = "origin";

    /**
     * UMENG_EVENT_SPLASH_PV and PV_SPLASH below hold the same string, so an event recorded under
     * either one lands under the single key splash_pv.
     */
    public static final String UMENG_EVENT_SPLASH_PV = "splash_pv";
    public static final String UMENG_EVENT_HISTORY_FEED_LIVE_CLICK = "history_feed_live_click";
    //从启动广告页到开屏页的事件标识
    public static final String PV_SPLASH = "splash_pv";

    public final static String HISTORY_LIVE_FEED_VIDEO_SHARE_CLICK = "history_live_feed_video_share_click";
    public final static String APP_USAGE = "app_usage";

    /**
     * 启动app 常量定义
     */
    public final static String ACTION_TYPE_START_APP = "boot";

    public final static String LIVE_BUTTON_SHOW = "live_button_show";
    public final static String LIVE_BUTTON_CLICK = "live_button_click";

    /**
     * 上传应用列表的纪录
     */
    public final static String INSTALLED_APPS = "installed_apps";
    /**
     * 后台更新事件纪录
     */
    public final static String SERVER_UPDATE_PV = "server_update_pv";
    /**
     * 后台更新点击事件
     */
    public final static String SERVER_UPDATE_CLICK = "server_update_click";
    /**
     * 后台更新成功事件
     */
    public final static String SERVER_UPDATE_COMPLETE = "server_update_complete";

    /**
     * 搜索耗时
     */
    public final static String SEARCH_PREPARE_TIME = "search_prepare_time";
    public final static String SEARCH_RESPOND_TIME = "search_respond_time";

    public final static String PV_AUDIO_PERMISSION_GUIDE = "audio_permission_guide_pv";
    public final static String CLICK_LIVE_NOT_OPEN_TRY = "live_not_open_try";
    public final static String CLICK_LIVE_NOT_OPEN_CANCEL = "live_not_open_cancel";

    /**
     * 地区限制不能使用
     */
    public final static String RIGION_UNAVAILABLE_PV = "rigion_unavailable_pv";


    /**
     * These three keys use a dotted form ending in pv or click, unlike the underscore names above.
     * They group as one popup with a view event and two click events.
     */
    public static final String POPUP_OUT_OF_BALANCE = "web.act.popup.pv";
    public static final String POPUP_OUT_OF_BALANCE_IGNORE = "web.act.popup-ignor.click";
    public static final String POPUP_OUT_OF_BALANCE_BUY = "web.act.popup-buy.click";
}
