/*
 * Holds only string constants, with no state or logic. In the shown SoUtil they are used in two
 * ways. getSecValue reads URL and config keys, both directly and through getUrl. getValue and
 * saveValue store and read the generated IDs under DEVICE_ID and DIVEN_ID. Changing a value makes
 * every lookup that uses the constant read a different entry, and other code may refer to these
 * constants too.
 */
package com.obbelix.bangbang.so;

/**
 * Each constant is a lookup key for SecurityUtil through SoUtil, not the URL or value itself. Two
 * constants with the same string read the same entry. A key passed to SoUtil.getUrl has its value
 * appended to the base URL.
 */
public class SoMapping {


    /**
     * The trailing comment names the feature, and the string is the key SoUtil looks up.
     */
    public static final String ACTIVE_URL = "user_10018";// 激活
    /** 用户名key */
    public static final String USER_LOGIN_USERNAME_KEY = "2000001";

    /** 密码key */
    public static final String USER_LOGIN_PASSWORD_KEY = "2000002";

    /** SESSION_KEY */
    public static final String SESSION_COOKIE_KEY = "2000003";

    public static final String THEME_APK_SIGN = "4000006";

    /**
     * 未来7天任务URL
     */
    public static final String EXERCISE_SECTION_LIST = "exer_10001";
    /** 搜索题目url */
    public static final String TEXT_SEARCH_URL = "feed_10010";

    /** 上传图片URL */
    public static final String FEED_UPLOAD_URL = "feed_10009";
    /** 七牛上传回调 URL */
    public static final String QINIU_FEED_CALLBACK_URL = "feed_10014";



    /** 重置密码URL（发送邮箱） */
    public static final String ACCOUNT_RESET_PASSWORD_URL = "user_10001";

    /** 验证注册码(和登录用一个接口) */
    public static final String ACCOUNT_VERIFY_CODE = "user_10013";

    /** 发送验证码(2.0以上的验证码) */
    public static final String SEND_VERI_CODE_EX_URL = "user_10002";

    /** 发送验证码 */
    public static final String SEND_VERI_CODE_URL = "user_10003";

    /** 登录URL */
    public static final String ACCOUNT_LOGIN_URL = "user_10004";



    /** 用户资料展示URL */
    public static final String ACCOUNT_PROFILE_SHOW_URL = "user_10008";

    /** 积分商城URL */
    public static final String CREDIT_MALL_URL = "user_10015";

    /** 用户积分展示URL */
    public static final String JIFEN_LIST = "pay_10009";


    /** 最终支付金额URL */
    public static final String ORDER_GETBALANCE = "pay_10005";

    /** 购买记录列表URL */
    public static final String FEE_PURCHASE_RECORD_LIST = "pay_10001";


    /** 网课返回的课时的键值 */
    public static final String CLASS_HOUR_KEY = "2000006";
    /** 网课返回的学费的键值 */
    public static final String MONEY_KEY = "2000005";

    /**
     * Read with SoUtil.getValue and written with saveValue, not getSecValue. getDeviceId stores
     * the 32-character ID here the first time it generates one.
     */
    public static final String DEVICE_ID = "2000004";
    public static final String DEVICE_ID_DIR = "9000005";
    public static final String DEVICE_ID_FILE = "9000006";
    public static final String DEVICE_ID_FILE_N = "9000007";
    /**
     * getDivenId keeps its ID under this key, following the same rules as DEVICE_ID.
     */
    public static final String DIVEN_ID = "2000013";

    /** 课时抵用券使用列表URL */
    public static final String GET_DEDUCTION_LIST = "pay_10007";



    /**
     * The base-URL keys decoded by SoUtil.getDomainBaseUrl, one per environment code: 0 is ONLINE,
     * 1 RD, 2 QA and 3 PRE_ONLINE.
     */
    public static final String BB_URL_BASE_RD = "url_10001";
    public static final String BB_URL_BASE_QA = "url_10002";
    /** 生产环境到达预发 */
    public static final String BB_URL_BASE_PRE_ONLINE = "url_10003";
    public static final String BB_URL_BASE_ONLINE = "url_10004";
    /**
     * Host keys for SoUtil.getLiveControlBaseHost. There is no pre-online variant, so only codes 0
     * to 2 resolve.
     */
    public static final String LIVE_CONTROL_RD_HOST = "live_url_10004";
    public static final String LIVE_CONTROL_QA_HOST = "live_url_10005";
    public static final String LIVE_CONTROL_ONLINE_HOST = "live_url_10006";
    /**
     * Port keys. Their decoded text is turned into an int by SoUtil.getIntPost.
     */
    public static final String LIVE_CONTROL_RD_PORT = "live_port_10004";
    public static final String LIVE_CONTROL_QA_PORT = "live_port_10005";
    public static final String LIVE_CONTROL_ONLINE_PORT = "live_port_10006";

    /** 日志上传URL */
    public static final String LIVE_LOG_URL = "live_url_10007";

    /**
     * Read by SoUtil.getLogRealTimeURL. The decoded value is used as a whole URL and is not
     * appended to the base URL.
     */
    public static final String APPLOG_REALTIME_URL_QA = "url_10010";
    public static final String APPLOG_REALTIME_URL_ONLINE = "url_10011";

    public static final String OBBELIX_KYD = "4000007";
    /** 剩余天数 */
    public static final String FREE_DAYS_KEY = "2000009";
    /** 网课剩余的课时 */
    public static final String TICKET_NUM_KEY = "2000007";
    /** 7日限时卡的剩余天数 */
    public static final String XIAN_SHI_KA_DAYS = "2000012";
    /** 价格是否超标 */
    public static final String IS_OVER_FLOW = "2000010";
    /** 是否是限时卡 */
    public static final String IS_XIAN_SHI_KA = "2000011";


    /**
     * 微信支付的标志符
     */
    public static final String WEIXIN_PAY_KEY = "4000008";



    /**
     * SO中更多模块的URL
     */
    public static final String MORE_GETLIST_URL = "more_10001";

    /**
     * SO 中更新升级的URL
     */
    public static final String CHECK_NEW_VERSION_URL = "comm_10001";


    /** 删除收藏 */
    public static final String FAV_DELETE_URL = "fav_10004";




    /** 专题列表 */
    public static final String SPECIAL_THEME_LIST = "comm_10004";

    /** 异步参数接口 */
    public static final String PARAM_URL_MULTI = "comm_10006";


    /** 直播密钥 */
    public static final String LIVE_GET_PARAMS = "live_10007";
    /** 直播送token图片 */
    public static final String LIVE_ADD_IMG = "live_10011";




    /** 领用新卡 */
    public static final String GIFTCARD_EXCHANGE  = "pay_10012";
    /** 专题分享页 */
    public static final String GET_SHARE_URL = "pay_10008";
    /** 取卡券列表 */
    public static final String CARD_COUPONS = "pay_10013";


    /**
     * 好友印象分享信息
     */
   public static final String FRIEND_IMPRESSION_GETSHAREINFO_URL = "friend_10001";

    /** 取支付状态 */
    public static final String GET_ORDER_STATUS = "pay_10004";

    public static final String CHECK_ORDER = "pay_10016";
    public static final String REFUND_SUBMIT = "pay_10011";
    public static final String REFUND_INFO = "pay_10010";
    public static final String SIGN_CONFIG = "pay_10015";
    /*
    *取微信的form。支付宝和微信支付
    * */

    public static final String BUY_ORDER_ADD = "pay_10003";

    /** 兑换QQ号 */
    public static final String CONVERT_BIND_QQ = "user_10014";
    /** 积分任务签到(全新版本更新签到) */
    public static final String SIGN_IN_EX = "comm_10010";

    public static final String GET_SIGN_EX = "comm_10009";


    public static final String ACCOUNT_PROFILE_EDIT_URL = "user_10006";
    public static final String ACCOUNT_REGISTER_WITH_CODE_URL = "user_10007";
    public static final String ACCOUNT_GET_SHARE_PAY_INFO = "pay_10006";


    public static final String SCAN_WORD_TRANSLATE = "scan_10001";
    public static final String LOGIN_SCAN_QR = "scan_10003";
    public static final String LOGIN_LOGIN_QR = "scan_10004";


    public static final String FAV_ADD_AUTO_URL = "fav_10001";
    public static final String FEED_COLLECTION_ADD_SATR = "fav_10006";// 添加收藏
    public static final String FEED_COLLECTION_DEL_STAR = "fav_10007";// 取消收藏
    public static final String FEED_COLLECTION_UPDATE_SUBJECT = "fav_10008";// 更新收藏

    public static final String PUSH_NOTICE_ARRIVED = "push_notice_arrived";
    public static final String PUSH_UPDATE_DEVICE_TOKEN = "push_update_device_token";

    // 插件功能
    /**
     * 检查插件更新
     */
    public static final String PLUGIN_CHECK_UPDATE = "plugin_check_update";

    public static final String LIVE_GET_POWER = "live_10003";

    // 大名堂抵用券红包 创建订单时使用
    public static final String LIVE_SUBJECT_ORDER_PAY_URL = "live_subject_10002";

    /**
     * H5上传图片
     */
    public static final String UPLOAD_IMG_H5 = "h5_upload_img_10001";

    /**广告位*/
    public static final String ADS_GETLIST_URL="ads_getlist_10001";
    /**引导页请求链接*/
    public static final String GET_GUIDE_IMG="get_guide_10001";

    /**
     * feedback
     */
    public static final String FEED_FEEDBACK_URL = "feed_10020";
    /**
     *查看推送是否可用
     */
    public static final String FEED_AVENGER_ENABLED_URL="feed_10021";

    //评论
    public static final String COMPOSITION_ADD_COMMENT="comp_10022";
    //综合评语
    public static final String COMPOSITION_INFO_URL="comp_10014";
    public static final String TEST_DETAIL="feed_10017";

}
