/*
 * Holds app-wide constants: the API environment selector and its mode values, notification ids,
 * intent extra keys, broadcast action names, storage subpaths and build switches. Every field
 * except SCORE_ALERT is static final with a constant initializer, so javac copies the values into
 * callers, and any change needs every user recompiled.
 */
package com.obbelix.bangbang.config;

public class Constants {
	/**
	 * 1 RD 2 QA 0 线上 3 线上预演
	 */
	public static final int API_MODE = 0;

	/**
	 * These are the four values named in the comment above API_MODE. Its current 0 equals
	 * MODE_ONLINE, and pre-online is 3 rather than the value that follows QA.
	 */
	public static final int MODE_RD = 1;
	public static final int MODE_QA = 2;
	public static final int MODE_ONLINE = 0;
	public static final int MODE_PRE_ONLINE = 3;

	public static final String APP_XUEBAJUN = "xbj";

	/**
	 * This is the only non-final field, so it can change at runtime, and each read gets the
	 * current value rather than an inlined copy.
	 */
	public static boolean SCORE_ALERT = false;

	public static final int PHONE_VERIFY_TIME = 30;// 发送验证码之后 30秒后才能重新发送

	/**
	 * The ids in this group are distinct from each other (3, 2 and 999).
	 */
	public static final int CAMERA_NOTIFICATION_ID = 3;

	public static final int LIVE_NOTIFICATION_ID = 2;

	public static final int CHAT_NOTIFY_ID = 999;

	public static final String CHAT_CLEAR_CACHE = "chat_clear_cache";

	public static final String APK_DOWNLOAD_PATH = "/download";


	/**
	 * 选图片
	 */
	// 正常 <br/>
	public static final int IMG_NONE = 0;
	// 移动<br/>
	public static final int IMG_MOVE = 1;
	// 缩放<br/>
	public static final int IMG_SCALE = 2;


	public static final String TAKE_CAMERA_PIC_PATH = "camera_pic_temp";

	/**
	 * KEEP_APP_ALIVE_TYPE service字段
	 */
	public static final String KEEP_APP_ALIVE_TYPE = "keep_app_alive_type";
	/**
	 * Values stored under the KEEP_APP_ALIVE_TYPE key are 1 for camera and 2 for live; no constant
	 * here is defined for 0.
	 */
	public static final int KEEP_APP_ALIVE_TYPE_CAMERA = 1;
	public static final int KEEP_APP_ALIVE_TYPE_LIVE = 2;

	public final static long OPEN_SYSCAMERA_RESULT_TIME = 3000;

	public static final String SYSTEM_CAMERA_FAILE_TIP = "system_camera_faile_tip";

	/**
	 * notification
	 */
	public static final int LOGOUT_NOTIFY_ID = 1;
	/**
	 * NOTICE reuses 2, the same number as LIVE_NOTIFICATION_ID, so the two ids cannot be told
	 * apart by value.
	 */
	public static final int NOTICE = 2;

	/**
	 * Each flag is the constant false, so an if on one of them is a compile-time constant: javac
	 * leaves out the guarded code, and changing a flag takes effect only after a rebuild.
	 */
	public static final boolean IS_DEBUG = false;
	public static final boolean LEAK_CANARY = false;

	public static final boolean PLUGIN_LOCAL = false;

	/**
	 * Collect types run from 0 to 4 with no gaps.
	 */
	public static final int COLLECT_TYPE_SOCIAL = 0;
	public static final int COLLECT_TYPE_AUTO = 1;
	public static final int COLLECT_TYPE_CAMERA = 2;
	public static final int COLLECT_TYPE_PUSHED = 3;
	public static final int COLLECT_TYPE_RADAR_CAMERA = 4;

	public static final String NOTIFICATON_ID = "notification_id";

	/**
	 * 升级参数
	 */
	public static final int UPGRADE_BY_SELF = 1;
	/**
	 * Upgrade modes start at 1; no constant here is defined for 0.
	 */
	public static final int UPGRADE_BY_BROWSER = 2;

	public static final int PICTYPE_TYPE_PHOTO_ALBUM = 0;//相册
	public static final int PICTYPE_TYPE_OBBELIX_CAMERA = 1;//应用内相机
	public static final int PICTYPE_TYPE_SYSTEM_CAMERA = 2;//系统相机

	/**
	 * Every broadcast action in this block shares one package-based prefix. Senders and receivers
	 * must use the identical string, because intent action matching compares the whole string
	 * exactly.
	 */
	public final static String BROADCAST_MAIN_START_LIVE = "com.obbelix.bangbang.broadcast.main_start_live";
	public final static String BROADCAST_MESSAGE_MORE_TO_MAIN = "com.obbelix.bangbang.broadcast.message_more_to_main";
	public final static String BROADCAST_MESSAGE_COMP_NEW = "com.obbelix.bangbang.broadcast.message_comp_new_tip";
	public final static String BROADCAST_LIVE_ADD_IMAGE_UPLOAD_SUCCESS = "com.obbelix.bangbang.broadcast.live_add_image_upload_success";
	public final static String BROADCAST_LIVE_ADD_IMAGE_UPLOAD_FAILE = "com.obbelix.bangbang.broadcast.live_add_image_upload_faile";
	public final static String BROADCAST_LIVE_FEED_UPLOAD_SUCCESS = "com.obbelix.bangbang.broadcast.live_feed_upload_success";
	public final static String BROADCAST_LIVE_FEED_UPLOAD_FAILE = "com.obbelix.bangbang.broadcast.live_feed_upload_faile";
	public final static String BROADCAST_LIVE_ADD_IMAGE_UPLOAD_PROGRESS = "com.obbelix.bangbang.broadcast.live_add_image_upload_progress";
	public final static String BROADCAST_LIVE_ADD_IMAGE_UPLOAD_ING = "com.obbelix.bangbang.broadcast.live_add_image_upload_ing";
	public final static String BROADCAST_LIVE_FEED_IMAGE_FAILED = "com.obbelix.bangbang.broadcast.live_feed_image_failed";
	public final static String BROADCAST_FEED_SEARCH_SUCCESS = "com.obbelix.bangbang.broadcast.feed_search_success";
	public final static String BROADCAST_FEED_UPLOAD_FAILE = "com.obbelix.bangbang.broadcast.feed_upload_faile";
	public final static String BROADCAST_FEED_COLLECT_CHANGED = "com.obbelix.bangbang.broadcast.feed_collect_changed";
	public final static String BROADCAST_TEST_CENTER_CHANGED = "com.obbelix.bangbang.broadcast.test_center_changed";
	public final static String BROADCAST_UPDATE_MESSAGE_NOTIFICATION_RECEIVED = "com.obbelix.bangbang.broadcast.update_notification_message";
	public final static String BROADCAST_UPDATE_MESSAGE_COMMENT_RECEIVED = "com.obbelix.bangbang.broadcast.update_comment_message";
	public final static String BROADCAST_UPDATE_SCOREMALL_MESSAGE_RECEIVED = "com.obbelix.bangbang.broadcast.update.scoremall.message";
	public final static String BROADCAST_USER_INFO_UPDATED = "com.obbelix.bangbang.broadcast.userinfo_updated";
	public final static String BROADCAST_CLIPS_CHANGED = "com.obbelix.bangbang.broadcast.clips_changed";
	public final static String BROADCAST_EXERCISE_CHECKPOINT_UPDATED = "com.obbelix.bangbang.broadcast.checkpoints_updated";
	public final static String BROADCAST_CARD_COUPONS_NEW_TIP = "com.obbelix.bangbang.broadcast.card_coupons_new_tip";
	public final static String BROADCAST_MESSAGE_COMMENT_NEW_TIP = "com.obbelix.bangbang.broadcast.message_comment_new_tip";
	public final static String BROADCAST_USER_NOT_LOGIN = "com.obbelix.bangbang.broadcast.user_not_login";
	public final static String BROADCAST_MESSAGE_COMMENT_MASK_VISIBLE = "com.obbelix.bangbang.broadcast.message_comment_mask_visible";
	public final static String BROADCAST_MESSAGE_COMMENT_POP_VISIBLE = "com.obbelix.bangbang.broadcast.message_comment_pop_visible";
	public final static String BROADCAST_MESSAGE_COMMENT_SEND_DATA_RECEIVED = "com.obbelix.bangbang.broadcast.message_comment_send_data";

	/**
	 * It sits apart from the block above but uses the same prefix, so the same exact-match rule
	 * applies.
	 */
	public final static String BROADCAST_OPEN_SYSTEM_CAMERA = "com.obbelix.bangbang.broadcast.open_system_camera";

	public static final String UFILE_HEADER = "u-";
	
	public static final String DIRECTORY = "directory";

	/**
	 * IMAGES, CACHE, EVENTS, AUDIO and LOGS are all built by concatenating onto this root, so
	 * changing it moves all five paths.
	 */
	public static final String OBBELIX_DIR = "/obbelix";

	public static final String OBBELIX_IMAGES = OBBELIX_DIR + "/images";

    public static final String OBBELIX_CACHE = OBBELIX_DIR + "/cache";

	public static final String OBBELIX_EVENTS = OBBELIX_DIR + "/events";

	public static final String OBBELIX_AUDIO = OBBELIX_DIR + "/audio";

	/**
	 * Resolves to "/obbelix/logs". Each of these paths starts with "/" and is built from OBBELIX_DIR.
	 */
	public static final String OBBELIX_LOGS = OBBELIX_DIR + "/logs";

	public static final String COVER_IMAGE_KEY = "new_cover_image_key";

	public static final String ACTION_KEEP_APP_ALIVE_SERVICE = "com.obbelix.bangbang.service.KeepAppAliveService";


}
