/*
 * Stores and reads app settings through static accessors. Most pairs write one key with PrefsMgr
 * under the "setting" group, and the getter returns a fixed default when nothing was saved. Some
 * keys add the current user id from UserManager, so each signed-in user keeps separate values; a
 * getter finds a value only while the same user id is current as when it was saved. The integer
 * counters go through ClientConfig as decimal strings and are parsed back on read. The location is
 * stored as a JSON string.
 */
package com.obbelix.bangbang.comm.utils;

import android.text.TextUtils;

import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.json.JSONToBeanHandler;

public class ObbelixSetting {
    /**
     * SETTING holds the same text as the literal "setting" that the other accessors pass, so code
     * using the constant and code using the literal read and write the same group.
     */
    public static final String SETTING = "setting";
    /**
     * Key prefix only; saveTabData and getTabData append the current user id to it.
     */
    public static final String TAB_DATA = "tab_data";

    public static void saveAppSkinTheme(String skinTheme) {
        PrefsMgr.putString("setting", "skin_theme", skinTheme);
    }

    public static String getAppSkinTheme() {
        return PrefsMgr.getString("setting", "skin_theme", null);
    }

    public static void saveCameraVoiceStatus(boolean voiceStatus) {
        PrefsMgr.putBoolean("setting", "camera_voice_status", voiceStatus);
    }

    public static boolean getCameraVoiceStatus() {
        return PrefsMgr.getBoolean("setting", "camera_voice_status", false);
    }

    public static Boolean isAppWallVisible() {
        return PrefsMgr.getBoolean("setting", "app_wall_visible", false);
    }

    public static void saveAppWallVisible(Boolean visible) {
        PrefsMgr.putBoolean("setting", "app_wall_visible", visible);
    }

    public static String getAppWallUrl() {
        return PrefsMgr.getString("setting", "app_wall_url", null);
    }

    public static void saveAppWallUrl(String url) {
        PrefsMgr.putString("setting", "app_wall_url", url);
    }

    public static Boolean getIsShowedScanCameraHighlight() {
        return PrefsMgr.getBoolean("setting", "is_showed_scan_camera_highlight", false);
    }

    public static void saveIsShowedScanCameraHighlight(Boolean showed) {
        PrefsMgr.putBoolean("setting", "is_showed_scan_camera_highlight", showed);
    }

    public static void saveIsNewUser(Boolean isNewUser) {
        PrefsMgr.putBoolean("setting", "is_new_user", isNewUser);
    }

    public static Boolean getIsNewUser() {
        return PrefsMgr.getBoolean("setting", "is_new_user", false);
    }

    public static void saveGeiTuiPushClientId(String clientid) {
        PrefsMgr.putString("setting", "getui_push_client_id", clientid);
    }

    public static String getGeiTuiPushClientId() {
        return PrefsMgr.getString("setting", "getui_push_client_id", null);
    }

    public static void saveAppFirstStart(boolean appFirstStart) {
        PrefsMgr.putBoolean("setting", "app_first_start", appFirstStart);
    }

    /**
     * Defaults to true, so a read before any saveAppFirstStart call reports a first start. A
     * caller must save false to record that the first start has happened.
     */
    public static boolean getAppFirstStart() {
        return PrefsMgr.getBoolean("setting", "app_first_start", true);
    }

    public static void saveIsGuwenDialog(Boolean showed) {
        PrefsMgr.putBoolean("setting", "is_showed_guwen_dialog", showed);
    }

    public static Boolean getIsGuwenDialog() {
        return PrefsMgr.getBoolean("setting", "is_showed_guwen_dialog", false);
    }

    public static void saveIsCompDialog(Boolean showed) {
        PrefsMgr.putBoolean("setting", "is_showed_comp_dialog", showed);
    }

    public static Boolean getIsCompDialog() {
        return PrefsMgr.getBoolean("setting", "is_showed_comp_dialog", false);
    }

    public static void saveIsAppExit(Boolean isAppExit) {
        PrefsMgr.putBoolean("setting", "is_app_exit", isAppExit);
    }

    public static void saveIsAdDialog(Boolean showed) {
        PrefsMgr.putBoolean("setting", "is_showed_ad_dialog", showed);
    }

    public static Boolean getIsAdDialog() {
        return PrefsMgr.getBoolean("setting", "is_showed_ad_dialog", false);
    }

    /**
     * Returns 0 every time without reading any stored value.
     */
    public static int getApiMode() {
        return 0;
    }

    public static void saveIsShowedCameraTipMsg(Boolean showed) {
        PrefsMgr.putBoolean("setting", "is_showed_camera_tip_msg", showed);
    }

    public static Boolean getIsShowedCameraTipMsg() {
        return PrefsMgr.getBoolean("setting", "is_showed_camera_tip_msg", false);
    }

    public static int getUserLastSecCount() {
        // The value comes back as a decimal string. For example, "42" parses to 42.
        String str = ClientConfig.readStoredValue("");
        // A missing value reads as 0.
        if (str == null) {
            return 0;
        }
        // Integer.parseInt throws NumberFormatException on text that is not a decimal int, and
        // nothing here catches it.
        return Integer.parseInt(str);
    }

    public static void setUserLastSecCount(int lastSecCount) {
        // String.valueOf writes any int, for example -5 as "-5", in a form that Integer.parseInt
        // reads back to the same number, so save-then-read round-trips the whole int range.
        ClientConfig.storeValue("", String.valueOf(lastSecCount));
    }

    public static void saveScoreStatus(boolean status) {
        PrefsMgr.putBoolean("setting", "common_score_status", status);
    }

    public static boolean getScoreStatus() {
        return PrefsMgr.getBoolean("setting", "common_score_status", false);
    }

    public static String getDailyInfo() {
        // The key is "daily_userinfo" followed by the current user id. This getter does not check
        // the id. When no user is signed in, the key it builds is one that saveDailyInfo never
        // writes, so it returns the null default.
        return PrefsMgr.getString("setting", "daily_userinfo" + UserManager.getCurUserId(), null);
    }

    public static void saveDailyInfo(String dailyInfo) {
        // Writes are skipped when the current user id is null or empty, so data is never stored
        // under a key without a user.
        if (!TextUtils.isEmpty(UserManager.getCurUserId())) {
            PrefsMgr.putString("setting", "daily_userinfo" + UserManager.getCurUserId(), dailyInfo);
        }
    }

    public static String getSpecialThemeInfo() {
        return PrefsMgr.getString("setting", "special_theme_info", null);
    }

    public static void saveSpecialThemeInfo(String specialtheme) {

        PrefsMgr.putString("setting", "special_theme_info", specialtheme);
    }

    public static void saveLastLoginTime(long lastLoginTime) {
        PrefsMgr.putLong("setting", "last_login_time", lastLoginTime);

    }

    public static long getLastLoginTime() {
        // 0 is the default when no login time has been saved.
        return PrefsMgr.getLong("setting", "last_login_time", 0);
    }

    public static void saveAppVersionCode(int versionCode) {
        PrefsMgr.putInt("setting", "app_version_code", versionCode);
    }

    public static int getAppVersionCode() {
        // 0 is returned until saveAppVersionCode has run once.
        return PrefsMgr.getInt("setting", "app_version_code", 0);
    }

    public static String getScriptParam() {
        return PrefsMgr.getString("setting", "script_param", null);
    }

    public static void saveScriptParam(String scriptParam) {
        PrefsMgr.putString("setting", "script_param", scriptParam);
    }

    public static String getLiveSubjectScheduleUrl() {
        return PrefsMgr.getString("setting", "live_subject_schedule_url", null);
    }

    public static void saveHotLine(String hotLine) {
        PrefsMgr.putString("setting", "custom_hot_line", hotLine);
    }

    public static String getHotLine() {
        return PrefsMgr.getString("setting", "custom_hot_line", null);
    }

    public static void saveSystemCameraStatus(boolean tag) {
        PrefsMgr.putBoolean("setting", "system_camera_status", tag);
    }

    public static boolean getSystemCameraStatus() {
        return PrefsMgr.getBoolean("setting", "system_camera_status", false);
    }

    public static void saveSystemCameraPicPath(
            String systemCameraPicPath) {
        PrefsMgr.putString("setting", "system_camera_pic_path", systemCameraPicPath);
    }

    public static String getSystemCameraPicPath() {
        return PrefsMgr.getString("setting", "system_camera_pic_path", null);
    }

    public static void saveTextSearchDraft(String textSearchDraft) {
        PrefsMgr.putString("setting", "text_search_draft", textSearchDraft);
    }

    public static String getTextSearchDraft() {
        return PrefsMgr.getString("setting", "text_search_draft", null);
    }

    public static String getHttpDNSServer() {
        return PrefsMgr.getString("setting", "http_dns_server", null);
    }

    public static void saveHttpDNSServer(String httpDNSServer) {
        PrefsMgr.putString("setting", "http_dns_server", httpDNSServer);
    }

    public static void saveSchemePage(String schemePage) {
        PrefsMgr.putString("setting", "scheme_page", schemePage);
    }

    public static String getSchemePage() {
        return PrefsMgr.getString("setting", "scheme_page", null);
    }

    public static int getUserFreeDays() {
        // Uses the same parse-or-default pattern as getUserLastSecCount: null gives 0 and any
        // other text goes through Integer.parseInt.
        String str = ClientConfig.readStoredValue("");
        if (str == null) {
            return 0;
        }
        return Integer.parseInt(str);
    }

    public static void setUserFreeDays(int freeDays) {
        ClientConfig.storeValue("", String.valueOf(freeDays));
    }

    public static int getUserLastMoneyCount() {
        String str = ClientConfig.readStoredValue("");
        if (str == null) {
            // This counter returns -1 rather than 0 when nothing is stored, so a caller can tell
            // "never saved" apart from a saved count of 0.
            return -1;
        }
        return Integer.parseInt(str);
    }


    public static void setUserLastMoneyCount(int lastMoneyCount) {
        ClientConfig.storeValue("", String.valueOf(lastMoneyCount));
    }

    public static int getUserisOverflow() {
        // A missing value reads as 0; a stored "1" reads as 1.
        String str = ClientConfig.readStoredValue("");
        if (str == null) {
            return 0;
        }
        return Integer.parseInt(str);
    }

    public static void setUserisOverflow(int isOverflow) {
        ClientConfig.storeValue("", String.valueOf(isOverflow));
    }

    public static void setXianShiDays(int xianShiDays) {
        ClientConfig.storeValue("", String.valueOf(xianShiDays));
    }

    public static int getXianShiDays() {
        // Null gives 0; stored text is parsed as a decimal int and is not caught if malformed.
        String str = ClientConfig.readStoredValue("");
        if (str == null) {
            return 0;
        }
        return Integer.parseInt(str);
    }

    public static void saveIsOpenLiveDescFlag(boolean flag) {
        PrefsMgr.putBoolean("setting", "live_answer_desc", flag);
    }

    public static int getUserUploadFeedCountByScore() {
        // The getter and saveUserUploadFeedCountByScore share this exact key string, so both must
        // change together.
        return PrefsMgr.getInt("setting", "user_upload_feed_count_by_count", 0);
    }

    public static void saveUserUploadFeedCountByScore(int count) {
        PrefsMgr.putInt("setting", "user_upload_feed_count_by_count", count);
    }

    public static String getMorefragmentConfig() {
        // The key is "more_config" plus the current user id. As with getDailyInfo, the user id is
        // not checked on read, and with no signed-in user this returns the null default.
        return PrefsMgr.getString("setting", "more_config" + UserManager.getCurUserId(), null);
    }

    public static void saveMoreFragmentConfig(String morefragmentConfig) {
        // The same empty-user guard as saveDailyInfo: no write happens without a user id.
        if (!TextUtils.isEmpty(UserManager.getCurUserId())) {
            PrefsMgr.putString("setting", "more_config" + UserManager.getCurUserId(), morefragmentConfig);
        }
    }

    public static void saveLiveCancelFeedBack(int cancelFeedBack) {
        PrefsMgr.putInt("setting", "live_cancel_feed_back", cancelFeedBack);
    }

    public static int getLiveCancelFeedBack() {
        return PrefsMgr.getInt("setting", "live_cancel_feed_back", 0);
    }

    public static void saveLocation(BBLocation mBbLocation) {
        try {
            // The location bean is turned into a JSON string first, so only what JSONToBeanHandler
            // serializes is kept.
            String locationStr = JSONToBeanHandler.toJsonString(mBbLocation);
            PrefsMgr.putString("setting", "location", locationStr);
        } catch (Exception e) {
            // On a serialization or write failure the exception is only logged. Nothing is stored,
            // so any earlier saved location stays readable.
            BBLog.w("obbelix", e);
        }
    }

    public static BBLocation getLocation() {
        // A null read means no location was ever saved; null is then returned without parsing.
        String json = PrefsMgr.getString("setting", "location", null);
        if (json != null) {
            try {
                // The saved JSON is parsed back into a BBLocation.
                BBLocation bbLocation = JSONToBeanHandler.fromJsonString(json, BBLocation.class);
                return bbLocation;
            } catch (Exception e) {
                // A parse failure is logged and falls through to return null, so callers get null
                // both when nothing was saved and when the saved text cannot be read.
                BBLog.w("obbelix", e);
            }
        }
        return null;
    }

    public static int getXianshiKaStatus() {
        // Null gives 0; otherwise the stored decimal text becomes the status number.
        String str = ClientConfig.readStoredValue("");
        if (str == null) {
            return 0;
        }
        return Integer.parseInt(str);
    }

    public static void setXianshiKaStatus(int xianshiKaStatus) {
        ClientConfig.storeValue("", String.valueOf(xianshiKaStatus));
    }

    public static void saveTabData(String tabData) {
        if (!TextUtils.isEmpty(UserManager.getCurUserId())) {
            // Saving is skipped without a current user id. The key is TAB_DATA plus the id, for
            // example "tab_data" followed by the id text.
            PrefsMgr.putString(SETTING, TAB_DATA + UserManager.getCurUserId(), tabData);
        }
    }

    public static String getTabData() {
        // Reads the per-user key without checking the id. With no signed-in user, saveTabData
        // never wrote this key, so null comes back.
        return PrefsMgr.getString(SETTING, TAB_DATA + UserManager.getCurUserId(), null);
    }

    public static boolean getTabIsExercise() {
        // Defaults to true until saveTabIsExercise stores a value.
        return PrefsMgr.getBoolean(SETTING, "tab_exercise", true);
    }

    public static void saveTabIsExercise(boolean exercise) {
        PrefsMgr.putBoolean(SETTING, "tab_exercise", exercise);
    }

    public static boolean getNewComposition() {
        return PrefsMgr.getBoolean(SETTING, "new_composition", false);
    }

    public static void saveNewComposition(boolean newComposition) {
        PrefsMgr.putBoolean(SETTING, "new_composition", newComposition);
    }

    public static void saveMessageNotificationRedPoint(boolean messageNotificationRedPoint) {
        PrefsMgr.putBoolean(SETTING, "message_red_point_notification", messageNotificationRedPoint);
    }

    public static boolean getMessageNotificationRedPoint() {
        return PrefsMgr.getBoolean(SETTING, "message_red_point_notification", false);
    }

    public static void saveMessageNotificationUnreadNum(int num) {
        // Only exactly 0 clears the red point. Any other count, including a negative one, sets it.
        // For example, 3 gives true, 0 gives false and -1 gives true.
        if (num == 0) {
            saveMessageRedPoint(false);
        } else {
            saveMessageRedPoint(true);
        }
    }

    public static void saveMessageRedPoint(boolean messageRedPoint) {
        // Here the user id is a prefix rather than a suffix, and unlike saveDailyInfo there is no
        // empty-id guard, so a call with no signed-in user still writes a key.
        PrefsMgr.putBoolean(SETTING, UserManager.getCurUserId() + "message_red_point", messageRedPoint);
    }

    public static boolean getMessageRedPoint() {
        // Must build the key the same way as saveMessageRedPoint. That means the same user id must
        // be current, or the false default is returned.
        return PrefsMgr.getBoolean(SETTING, UserManager.getCurUserId() + "message_red_point", false);
    }

    public static void saveCardCouponsRedPoint(boolean cardCouponsRedPoint) {
        PrefsMgr.putBoolean(SETTING, "card_coupons_red_point_message", cardCouponsRedPoint);
    }

    public static boolean getCardCouponsRedPoint() {
        return PrefsMgr.getBoolean(SETTING, "card_coupons_red_point_message", false);
    }

    public static void saveHomeAdsListBeanString(String homeAdsListBeanString) {
        PrefsMgr.putString(SETTING, "home_ads_list_bean", homeAdsListBeanString);
    }

    public static String getHomeAdsListBeanString() {
        return PrefsMgr.getString(SETTING, "home_ads_list_bean", null);
    }

    /**
     * 重置各学科已保存的章节选择（6 号学科除外）
     */
    public static void clearAllSaveExerciseChoosenTerm() {
        // -1 is the same default that getExerciseChoosenTerm returns, so a cleared subject reads
        // exactly like one that was never chosen. Each subject number is written out here, so a
        // new subject needs its own line.
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + 1, -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + 2, -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + 3, -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + 4, -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + 5, -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + 7, -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + 8, -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + 9, -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + 10, -1);
    }

    public static void saveExerciseChoosenSubject(int exerciseChoosenSubject) {
        PrefsMgr.putInt(SETTING, "exercise_choosen_subject", exerciseChoosenSubject);
    }

    public static int getExerciseChoosenSubject() {
        // -1 is returned until a subject has been saved.
        return PrefsMgr.getInt(SETTING, "exercise_choosen_subject", -1);
    }

    public static void saveExerciseChoosenTerm(int subject, int exerciseChoosenTerm) {
        // The key carries the subject number. For example, subject 3 with term 2 stores 2 under
        // "exercise_choosen_term_3", which getExerciseChoosenTerm(3) reads back.
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + subject, exerciseChoosenTerm);
    }

    public static int getExerciseChoosenTerm(int subject) {
        // -1 is returned for a subject with no saved term, and also after
        // clearAllSaveExerciseChoosenTerm has reset it.
        return PrefsMgr.getInt(SETTING, "exercise_choosen_term_" + subject, -1);
    }

    public static void setScoreRedPointFlag(boolean scoreRedPointFlag) {
        // The key is the user id followed by "score_red_point_flag". There is no guard on the id,
        // so it matches getScoreRedPointFlag only while the same user is current.
        PrefsMgr.putBoolean(SETTING, UserManager.getCurUserId() + "score_red_point_flag", scoreRedPointFlag);
    }

    public static boolean getScoreRedPointFlag() {
        return PrefsMgr.getBoolean(SETTING, UserManager.getCurUserId() + "score_red_point_flag", false);
    }

}
