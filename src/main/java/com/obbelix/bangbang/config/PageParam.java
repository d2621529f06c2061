/*
 * Gathers constants that pages share: string keys for values passed between pages, int codes for
 * where a page was opened from and for balance state, page names that match the keys of
 * CorePageConfig.PAGES_MAPPING, and plugin ids paired with full class names. There are no methods
 * or instance state. Every member is a static final compile-time constant, so its value is copied
 * into each user at compile time and a change reaches only recompiled code.
 */
package com.obbelix.bangbang.config;

/**
 * 管理页面参数
 */
public class PageParam {
    /**
     * Keys such as these name the values one page hands to another. A sender and a receiver only
     * meet if they use the same text, because matching is by exact, case-sensitive string.
     */
    public static final String DOMAIN = "domain";
    public final static String FEED_ID = "feed_id";
    public final static String SRC = "src";
    public static final String TYPE = "type";
    public static final String SUBJECT = "subject";


    public static final int GRADE_ONLY_FINISH = 1;

    /**
     * 页面 来源
     */
    public static final int SRC_FEED_RESULT = 0;//搜索结果页面
    /**
     * The source codes rise in steps of one, from SRC_FEED_RESULT at 0 to SRC_UNKNOWN at 5. A new
     * source needs an unused value, for example 6, to stay distinct from the rest.
     */
    public static final int SRC_HISTORY = 1;//历史记录
    public static final int SRC_EXERCISE = 2;//练习题
    public static final int SRC_FAVORITE = 3;//收藏
    public static final int SRC_CAMERA = 4;    //相机
    public static final int SRC_UNKNOWN = 5;    //未知

    /**
     * 余额状态
     */
    public static final int OUT_OF_BALANCE = 1;
    /**
     * NORMAL at 0 and OUT_OF_BALANCE at 1 are the two balance states defined here. They are plain
     * ints, so nothing stops another value from being passed where one of them is expected.
     */
    public static final int NORMAL = 0;

    public final static String FEED_IMG_BMP = "feed_img_bmp";
    public final static String FEED_KEYWORDS = "feed_keywords";

    /**
     * 网络 Obbelix Web
     * parameter
     */
    public final static String COTENT = "content";
    //header
    public final static String IMG_ORIENT = "img_orient";
    /**
     * The four edge keys IMG_TOP, IMG_RIGHT, IMG_BUTTOM and IMG_LEFT, together with IMG_ORIENT and
     * IMG_URL, each name one value separately rather than packing them into a single entry.
     */
    public final static String IMG_URL = "img_url";
    public final static String IMG_TOP = "img_top";
    public final static String IMG_RIGHT = "img_right";
    public final static String IMG_BUTTOM = "img_buttom";
    public final static String IMG_LEFT = "img_left";

    /**
     * 学校
     */
    public final static String EXTRA_SCHOOL = "extra_school";
    public static final int NICKNAME_MAX_LENGTH = 10;

	/*
     * 照相参数
	 *
	 * */

    public final static String CameraMultiCameraFragment = "CameraMultiCameraFragment"; // 多拍
    /**
     * Page-name constants in this file hold a page's simple class name, the same text as the first
     * column of CorePageConfig.PAGES_MAPPING. For example, CameraMultiCameraFragment has a row
     * there that maps it to com.obbelix.bangbang.camera.ui.CameraMultiCameraFragment.
     */
    public final static String ZXingCaptureFragment = "ZXingCaptureFragment"; // 扫一扫
    public final static String ScanwordInputWordFragment = "ScanwordInputWordFragment"; // 扫词输入框
    public final static String ScanwordTupuFragment = "ScanwordTupuFragment"; // 扫词图谱

    public final static String ExerciseFragment = "ExerciseFragment"; // 我的训练

    /**
     * p_exercise
     */
    public final static String ExercisePlugin = "p_exercise";
    /**
     * ExercisePlugin and this full name form a pair: the plugin id p_exercise, then the fully
     * qualified class of a page inside that plugin's package. LivePlugin and ClassLivePlugin below
     * follow the same pattern.
     */
    public final static String ExerciseFragmentFullName = "com.obbelix.bangbang.exercise.ui.ExerciseFragment"; // 我的训练

    /**
     * 直播
     */
    public final static String LiveFragment = "LiveFragment";
    public final static String LiveIntroductFragment = "LiveIntroductFragment"; // 直播介绍
    public static final String LiveFeedFragment = "LiveFeedFragment";

    /**
     * p_live;
     */
    public final static String LivePlugin = "p_live";
    /**
     * This full name is the same string as the class column of the LiveFragment row in
     * CorePageConfig.PAGES_MAPPING, so both name one class.
     */
    public final static String LiveFragmentFullName = "com.obbelix.bangbang.live.ui.LiveFragment";

    /**
     * p_classlive
     */
    public final static String ClassLivePlugin = "p_classlive";
    public final static String ClassLiveCourseFragmentFullName = "com.obbelix.bangbang.classlive.ui.ClassLiveCourseFragment";

    /**
     * 老师答案
     */
    public static final String HOMEWORK_ANSWER_BOOK_ID = "bid";
    /**
     * The answer keys use short camel-case strings such as bid, aid and imgUrl rather than the
     * snake case used elsewhere, so they must be matched letter for letter.
     */
    public static final String HOMEWORK_ANSWER_INDEX = "index";
    public static final String HOMEWORK_ANSWER_IMGURL = "imgUrl";
    public static final String HOMEWORK_ANSWER_TITLE = "title";
    public static final String HOMEWORK_ANSWER_VOTE = "voteNum";
    public static final String HOMEWORK_ANSWER_LOCK = "lock";

    public static final String HOMEWORK_ANSWER_ID = "aid";

    /**
     * 寒假答疑
     */
    public static final String HolidayWebFragment = "HolidayWebFragment";
    public static final String HolidayAnswerStartFragment = "HolidayAnswerStartFragment";
    public static final String HolidayAnswerListFragment = "HolidayAnswerListFragment";
    public static final String HolidayAnswerEditFragment = "HolidayAnswerEditFragment";

    public final static String CommonInvokerFragment = "CommonInvokerFragment";
    public final static String PhotoSelectorFragment = "PhotoSelectorFragment"; // 图片选择

    public final static String CompMainFragment = "CompMainFragment";
    public final static String CompDetailFragment = "CompDetailFragment";
    public final static String CompCommentComplaintFragment = "CompCommentComplaintFragment";
    public final static String CompClipsFragment = "CompClipsFragment";

    public final static String IS_FIRST_ORDER = "is_first_order";
    public final static String CLASS_LIVE_PAY_GOODSNO = "class_live_pay_goodsno";
    public final static String CLASS_LIVE_PAY_NAME = "class_live_pay_name";
    public final static String CLASS_LIVE_PAY_PRICE = "class_live_pay_price";
    public final static String CLASS_LIVE_PAY_SOURCE = "class_live_pay_source";
    public final static String CLASS_LIVE_PAY_SUCCESS_URL = "class_live_pay_sucess_url";
    public final static String ClassLiveSubmitOrderFragment = "ClassLiveSubmitOrderFragment";

    /**
     * pay
     */
    public final static String PAY_RESULT_DIRECT = "pay_result_direct";

    public static final String SELECTED_PHOTOS = "selected_photos";
    public final static String MAX_IMAGES = "max_images";


    /**
     * The value mixes upper and lower case as Reload_from_Db. As with every key here, matching is
     * exact, so reload_from_db would not be found.
     */
    public static final String RELOAD_FROM_DB = "Reload_from_Db";

    /**
     * goode info
     */
    public final static String GOODS_NO = "goode_no";
    public final static String GOODE_NAME = "goode_name";
    public final static String GOODE_PRICE = "goode_price";
    public final static String GOODE_SOURCE = "goode_source";
    public final static String GOODE_DESC = "goode_desc";

    public static final String PAY_CHANNEL = "pay_channel";
    public static final String PAY_TYPE = "pay_type";


    public final static String LIVE_COMPLAINED = "live_complained";
    public final static String LIVE_CONFIG = "live_config";

    public static final String UPLAOD_ID = "upload_id";
    public static final String UPLOAD_BEAN = "upload_bean";
    public static final String GRADE_TYPE = "grade_type";

    public static final String FID = "fid";

    public static final String QUESTION = "question";

    public static final String CLASS_NAME = "class_name";
    public static final String SCHOOL_ID = "school_id";
    public static final String GRADE_ID = "grade_id";

    /**
     * FID and INTENT_KEY_FEED_ID both hold fid, so a value stored under one is read back under the
     * other. FEED_ID above is a different key, feed_id.
     */
    public final static String INTENT_KEY_FEED_ID = "fid";

    //作文点评
    public static final String PARAM_KEY_COMMENT_ID = "commentId";
    public static final String PARAM_KEY_ARTICAL_ID = "articalId";

    public static final String CollectCenterDetailMainFragment = "CollectCenterDetailMainFragment"; // 大师点评

    //收藏模块
    public static final String CollectEntranceFragment = "CollectEntranceFragment";
    public static final String CollectListFragment = "CollectListFragment";
    public static final String HistoryListMainFragment = "HistoryListMainFragment";

    //顾问聊天页面fragment
    public static final String KefuMainFragment = "KefuMainFragment";
    /**
     * KefuChatFragment through PaySubmitOrderFragment each equal a first-column entry in
     * CorePageConfig.PAGES_MAPPING, including SettingTermfragment with its lower-case f.
     */
    public static final String KefuChatFragment = "KefuChatFragment";
    public static final String KefuShowBigImageFragment = "KefuShowBigImageFragment";
    public static final String UserProfileFragment = "UserProfileFragment"; //用户资料
    public static final String MessageFragment = "MessageFragment"; //消息
    public static final String ObbelixMainFragment = "ObbelixMainFragment";
    public static final String GuWenMainFragment = "GuWenMainFragment"; //听课顾问
    public static final String GuWenDetailFragment = "GuWenDetailFragment"; //顾问详情
    public static final String UserGradeFragment = "UserGradeFragment"; //选择年级
    public static final String UserBindQQFragment = "UserBindQQFragment"; //绑定QQ
    public static final String UserSchoolSelectFragment = "UserSchoolSelectFragment"; //选择学校
    public static final String FeedSearchResultFragment = "FeedSearchResultFragment";
    public static final String SettingTermfragment = "SettingTermfragment";
    public static final String PayClassMainFragment = "PayClassMainFragment";
    public static final String PaySubmitOrderFragment = "PaySubmitOrderFragment";

    public static final String BALANCE_TYPE = "balance_type";
    public static final String AVAILABLE_BALANCE = "available_balance";

    public static final String ACTIVITY_FROM = "activity_from";

    public static final String BIND_STATUS = "bind_status";
    public static final String BIND_QQ = "bind_qq";

    /**
     * 用户主动登出
     */
    public final static String USER_LONOUT_INITIATIVE = "user_logout_initiative";

    public static final String BALANCE = "balance";

    public static final String SOURCE_FROM = "artical_source_from";
    public static final String ANSWER_ID = "answer_id";
    /**
     * CLASSIC_ID holds artical_id, while PARAM_KEY_ARTICAL_ID above holds articalId. The two keys
     * differ by case and underscore and are not interchangeable.
     */
    public static final String CLASSIC_ID = "artical_id";
    public static final String CLASSIC_FROM = "artical_from";
    public static final String CLICK_TRANSLATE_MORE = "translate_more_click";
    /**
     * CLICK_TRANSLATE_MORE and UMENG_TRANSLATE_MORE_CLICK both hold translate_more_click, so
     * either constant yields the same key.
     */
    public static final String UMENG_TRANSLATE_MORE_CLICK = "translate_more_click";
    public static final String CLICK_TRANSLATE_PRESS = "translate_press";
}
