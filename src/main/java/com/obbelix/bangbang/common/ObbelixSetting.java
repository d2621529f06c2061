/*
 * Reads and writes app settings through static key/value helpers over three stores. PrefsMgr under
 * the "setting" group holds most flags, strings and counters. SettingDBHelper rows of SettingBean
 * hold the system camera choice, location, upload count, camera picture path and exercise class
 * marker. SoUtil holds several integer counters as text. Each getter pairs with a setter through a
 * shared key literal, and the getter's third argument is what callers see before any save. Keys
 * that add UserManager.getCurUserId() keep one value per current user, so a save and a read only
 * meet if the user id is the same at both calls.
 */
package com.obbelix.bangbang.common;

import android.content.Context;
import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.model.SettingBean;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.db.SettingDBHelper;
import com.obbelix.bangbang.so.SoUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.json.JSONToBeanHandler;

/**
 * Preferences settings
 */
public class ObbelixSetting {
    /**
     * Group name passed to every PrefsMgr call in this class; changing it would make every
     * previously saved preference value unreachable under the old group.
     */
    public static final String SETTING = "setting";

    /**
     * is user first install app
     *
     * @return
     */
    public static Boolean getIsNewUser() {
        // Reads false until saveIsNewUser has stored a value under the same key.
        return PrefsMgr.getBoolean(SETTING, "is_new_user", false);
    }

    public static void saveIsNewUser(Boolean isNew) {
        PrefsMgr.putBoolean(SETTING, "is_new_user", isNew);
    }

    /**
     * the guwen dialog showed?
     *
     * @return
     */
    public static Boolean getIsGuwenDialog() {
        // Each dialog flag below uses its own fixed key and reads false until the matching save
        // method runs.
        return PrefsMgr.getBoolean(SETTING, "is_showed_guwen_dialog", false);
    }

    public static void saveIsGuwenDialog(Boolean isShowed) {
        PrefsMgr.putBoolean(SETTING, "is_showed_guwen_dialog", isShowed);
    }

    /**
     * the comp dialog showed?
     *
     * @return
     */
    public static Boolean getIsCompDialog() {
        return PrefsMgr.getBoolean(SETTING, "is_showed_comp_dialog", false);
    }

    public static void saveIsCompDialog(Boolean isShowed) {
        PrefsMgr.putBoolean(SETTING, "is_showed_comp_dialog", isShowed);
    }

    /**
     * the ad dialog showed?
     *
     * @return
     */
    public static Boolean getIsAdDialog() {
        return PrefsMgr.getBoolean(SETTING, "is_showed_ad_dialog", false);
    }

    public static void saveIsAdDialog(Boolean isShowed) {
        PrefsMgr.putBoolean(SETTING, "is_showed_ad_dialog", isShowed);
    }

    /**
     * check grade
     *
     * @return
     */
    public static Boolean getSeptemberGradeCheck() {
        // The key is per user: current id "42" gives "september_grade_check42". If the id were
        // null, Java string concatenation would append the text "null", so all such reads would
        // share one key.
        return PrefsMgr.getBoolean(SETTING, "september_grade_check" + UserManager.getCurUserId(), false);
    }

    public static void saveSeptemberGradeCheck(Boolean isChecked) {
        PrefsMgr.putBoolean(SETTING, "september_grade_check" + UserManager.getCurUserId(), isChecked);
    }

    /**
     * scan camera highlight show
     *
     * @return
     */
    public static Boolean getIsShowedScanCameraHighlight() {
        // Not tied to a user id, so the value is shared by every account on the device.
        return PrefsMgr.getBoolean(SETTING, "is_showed_scan_camera_highlight", false);
    }

    public static void saveIsShowedScanCameraHighlight(Boolean isShowed) {
        PrefsMgr.putBoolean(SETTING, "is_showed_scan_camera_highlight", isShowed);
    }


    public static Boolean getIsShowedCameraTipMsg() {
        return PrefsMgr.getBoolean(SETTING, "is_showed_camera_tip_msg", false);
    }

    public static void saveIsShowedCameraTipMsg(Boolean isShowed) {
        PrefsMgr.putBoolean(SETTING, "is_showed_camera_tip_msg", isShowed);
    }

    /**
     * get last select comopi
     *
     * @return
     */
    public static String getLastSelectPerfectFilter() {
        // The key spelling "lat_select_perfect_comopi" must match the setter exactly. Returns an
        // empty string, not null, when nothing was saved for the current user.
        return PrefsMgr.getString(SETTING, "lat_select_perfect_comopi" + UserManager.getCurUserId(), "");
    }

    public static void saveLastSelectPerfectFilter(String string) {
        PrefsMgr.putString(SETTING, "lat_select_perfect_comopi" + UserManager.getCurUserId(), string);
    }

    public static String getLastSelectEnglishFilter() {
        // Separate per-user key from the perfect filter, so the two selections never overwrite
        // each other.
        return PrefsMgr.getString(SETTING, "lat_select_english_comopi" + UserManager.getCurUserId(), "");
    }

    public static void saveLastSelectEnglishFilter(String string) {
        PrefsMgr.putString(SETTING, "lat_select_english_comopi" + UserManager.getCurUserId(), string);
    }

    /**
     * last select self correct language
     *
     * @return
     */
    public static int getLastSelectLanguage() {
        // Returns index 0 when the current user has saved nothing, so callers cannot tell an
        // unsaved state from a saved 0.
        return PrefsMgr.getInt(SETTING, "last_select_language" + UserManager.getCurUserId(), 0);
    }

    public static void saveLastSelectLanguage(int index) {
        PrefsMgr.putInt(SETTING, "last_select_language" + UserManager.getCurUserId(), index);
    }

    /**
     * get the status of danmu switch
     *
     * @return 1: danmu open
     */
    public static int getDanmuSwitchStatus() {
        // A user id with no saved value gets 1, so each new user id starts in that state until
        // saveDanmuSwitchStatus writes something else.
        return PrefsMgr.getInt(SETTING, "danmu_switch" + UserManager.getCurUserId(), 1);
    }

    public static void saveDanmuSwitchStatus(int status) {
        PrefsMgr.putInt(SETTING, "danmu_switch" + UserManager.getCurUserId(), status);
    }

    /**
     * the saved json string of ads list
     */
    public static void saveHomeAdsListBeanString(String jsonString) {
        PrefsMgr.putString(SETTING, "home_ads_list_bean", jsonString);
    }

    public static String getHomeAdsListBeanString() {
        // Defaults to null, not an empty string, so callers must check for null before parsing the
        // JSON.
        return PrefsMgr.getString(SETTING, "home_ads_list_bean", null);
    }

    /**
     * app wall visible status control
     */
    public static void saveAppWallVisible(Boolean visible) {
        PrefsMgr.putBoolean(SETTING, "app_wall_visible", visible);
    }

    public static Boolean isAppWallVisible() {
        // Reads false until a visibility value is saved.
        return PrefsMgr.getBoolean(SETTING, "app_wall_visible", false);
    }

    public static void saveIsAppExit(Boolean isAppExit) {
        PrefsMgr.putBoolean(SETTING, "is_app_exit", isAppExit);
    }

    public static Boolean getIsAppExit() {
        // Reads false until saveIsAppExit stores a value.
        return PrefsMgr.getBoolean(SETTING, "is_app_exit", false);
    }

    /**
     * save last scan word picture upload time
     */
    public static void saveLastWordPicUploadTime(String time) {
        PrefsMgr.putString(SETTING, "last_scan_word_pic_upload_time", time);
    }

    public static String getLastWordPicUploadTime() {
        // Returns null when no upload time was ever saved.
        return PrefsMgr.getString(SETTING, "last_scan_word_pic_upload_time", null);
    }

    /**
     * save last scan word picture upload count
     */
    public static void saveScanWordPicUploadCount(int count) {
        // Stored under a separate key from the upload time; nothing here resets the count when the
        // time changes.
        PrefsMgr.putInt(SETTING, "scan_word_pic_upload_count", count);
    }

    public static int getScanWordPicUploadCount() {
        // Returns 0 when no count was saved.
        return PrefsMgr.getInt(SETTING, "scan_word_pic_upload_count", 0);
    }

    /**
     * save classical last selected grade and jiaocai
     */
    public static void saveClassicalLastGradeAndJiaoCai(String jiaoCaiBookId) {
        // Per-user key, so a different account keeps its own last selected book id.
        PrefsMgr.putString(SETTING, "classical_last_selected_grade_jiaocai" + UserManager.getCurUserId(), jiaoCaiBookId);
    }

    public static String getClassicalLastGradeAndJiaoCai() {
        // Returns null when the current user has saved nothing.
        return PrefsMgr.getString(SETTING, "classical_last_selected_grade_jiaocai" + UserManager.getCurUserId(), null);
    }

    /**
     * 礼物优惠券红包点
     */
    public static void saveCardCouponsRedPoint(boolean redPointStatus) {
        PrefsMgr.putBoolean(SETTING, "card_coupons_red_point_message", redPointStatus);
    }

    public static boolean getCardCouponsRedPoint() {
        // Not user-scoped, unlike the score and message red point flags below.
        return PrefsMgr.getBoolean(SETTING, "card_coupons_red_point_message", false);
    }

    /**
     * 保存httpdns的dns服务器
     *
     * @param serverIps
     */
    public static void saveHttpDNSServer(String serverIps) {
        PrefsMgr.putString(SETTING, "http_dns_server", serverIps);
    }

    public static String getHttpDNSServer() {
        // Returns null when no server list has been stored, so callers need their own fallback.
        return PrefsMgr.getString(SETTING, "http_dns_server", null);
    }

    /**
     * 保存专题首页顶部图信息
     */
    public static void saveSpecialThemeInfo(String themeInfo) {
        PrefsMgr.putString(SETTING, "special_theme_info", themeInfo);
    }

    public static String getSpecialThemeInfo() {
        // Returns null until saveSpecialThemeInfo runs.
        return PrefsMgr.getString(SETTING, "special_theme_info", null);
    }

    /**
     * 积分红点标记
     *
     * @param flag
     */
    public static void setScoreRedPointFlag(boolean flag) {
        // Here the user id is a prefix rather than a suffix: id "42" gives
        // "42score_red_point_flag".
        PrefsMgr.putBoolean(SETTING, UserManager.getCurUserId() + "score_red_point_flag", flag);
    }

    public static boolean getScoreRedPointFlag() {
        return PrefsMgr.getBoolean(SETTING, UserManager.getCurUserId() + "score_red_point_flag", false);
    }

    /**
     * 我的页面的积分是否是第一次展示
     *
     * @param flag
     */
    public static void setIsFirstShownJifen(boolean flag) {
        PrefsMgr.putBoolean(SETTING, "first_show_jifen", flag);
    }

    public static boolean getIsFirstShownJifen() {
        // Shared across users, and reads false until a value is saved.
        return PrefsMgr.getBoolean(SETTING, "first_show_jifen", false);
    }


    public static void saveEssayDetailAddFavGuideFlag(boolean flag) {
        PrefsMgr.putBoolean(SETTING, "essay_detail_add_fav_guide_flag", flag);
    }

    public static boolean getEssayDetailAddFavGuideFlag() {
        // Defaults to true, so the flag reads as set until something stores false.
        return PrefsMgr.getBoolean(SETTING, "essay_detail_add_fav_guide_flag", true);
    }


    /**
     * 经典美文分类列表
     *
     * @return
     */
    public static String getExcellentCompositionCategoryList() {
        // Returns an empty string, not null, when no list was saved.
        return PrefsMgr.getString(SETTING, "excellent_composition_category_list", "");
    }


    /**
     * 经典美文分类列表
     *
     * @param categoryList
     */
    public static void saveExcellentCompositionCategoryList(String categoryList) {
        // The same key is read by getExcellentCompositionCategoryList, so any format change must
        // be made on both sides.
        PrefsMgr.putString(SETTING, "excellent_composition_category_list", categoryList);
    }

    /**
     * 是否打开直播答题Game描述界面
     *
     * @param isDesc
     */
    public static void saveIsOpenLiveDescFlag(boolean isDesc) {
        PrefsMgr.putBoolean(SETTING, "live_answer_desc", isDesc);
    }

    public static boolean getIsOpenLiveDescFlag() {
        // Reads false until saveIsOpenLiveDescFlag stores a value.
        return PrefsMgr.getBoolean(SETTING, "live_answer_desc", false);
    }

    /**
     * 保存直播答题界面GameUrl
     *
     * @param url
     */
    public static void saveLiveAnswerUrl(String url) {
        PrefsMgr.putString(SETTING, "live_answer_url", url);
    }

    public static void saveExternalFeed(String jsonString) {
        PrefsMgr.putString(SETTING, "external_feed", jsonString);
    }

    public static String getExternalFeed() {
        // Returns null when no feed JSON has been saved.
        return PrefsMgr.getString(SETTING, "external_feed", null);
    }

    public static String getLiveAnswerUrl() {
        // Returns null when no game URL has been saved.
        return PrefsMgr.getString(SETTING, "live_answer_url", null);
    }

    public static void saveContactListHashcode(int code) {
        PrefsMgr.putInt(SETTING, "contact_info_hashcode", code);
    }

    public static int getContactListHashcode() {
        // Returns 0 when nothing was saved, which cannot be told apart from a saved hash code of
        // 0.
        return PrefsMgr.getInt(SETTING, "contact_info_hashcode", 0);
    }

    /**
     * get exercise passed questions
     *
     * @return
     */
    public static String getExercisePassList() {
        // Returns an empty string rather than null when nothing was saved.
        return PrefsMgr.getString(SETTING, "exercise_pass_list", "");
    }

    /**
     * save exercise passed questions
     *
     * @param list
     */
    public static void saveExercisePassList(String list) {
        PrefsMgr.putString(SETTING, "exercise_pass_list", list);
    }

    /**
     * save exercise choosen subject
     *
     * @param subject
     */
    public static void saveExerciseChoosenSubject(int subject) {
        PrefsMgr.putInt(SETTING, "exercise_choosen_subject", subject);
    }

    public static int getExerciseChoosenSubject() {
        // Returns -1 when no subject was saved.
        return PrefsMgr.getInt(SETTING, "exercise_choosen_subject", -1);
    }

    /**
     * save exercise choosen term
     *
     * @param subject
     * @param term
     */
    public static void saveExerciseChoosenTerm(int subject, int term) {
        // The key is built from the subject number: subject 3 gives "exercise_choosen_term_3",
        // which clearAllSaveExerciseChoosenTerm also resets.
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_" + subject, term);
    }

    public static int getExerciseChoosenTerm(int subject) {
        // Returns -1 for a subject that has no saved term, the same value the clear method writes.
        return PrefsMgr.getInt(SETTING, "exercise_choosen_term_" + subject, -1);
    }

    /**
     * collection recently subject
     */
    public static void saveCollectionChoosenSubject(int subject, String collectionId) {
        // The collection id is appended to the key, so each collection keeps its own subject; a
        // null id would be appended as the text "null".
        PrefsMgr.putInt(SETTING, "collection_choosen_subject" + collectionId, subject);
    }

    public static int getCollectionChoosenSubject(String collectionId) {
        // Returns 0 when nothing was saved for this collection id.
        return PrefsMgr.getInt(SETTING, "collection_choosen_subject" + collectionId, 0);
    }

    /**
     * collection center recently subject
     */
    public static void saveCollectionCentreChoosenSubject(int subject, String collectionId) {
        PrefsMgr.putInt(SETTING, "collection_centre_choosen_subject" + collectionId, subject);
    }

    public static int getCollectionCentreChoosenSubject(String collectionId) {
        // Uses a different key prefix from the collection key above, so the two never share a
        // value for the same id.
        return PrefsMgr.getInt(SETTING, "collection_centre_choosen_subject" + collectionId, 0);
    }

    /**
     * collection item highlight
     */
    public static void saveCollectionItemIsHighlight(boolean isHighlight, String collectionId) {
        PrefsMgr.putBoolean(SETTING, "collection_item_is_highlight" + collectionId, isHighlight);
    }

    public static boolean getCollectionItemIsHighlight(String collectionId) {
        // Reads false for any collection id that has no saved value.
        return PrefsMgr.getBoolean(SETTING, "collection_item_is_highlight" + collectionId, false);
    }

    /**
     * share guide is coming
     */
    public static void saveShareIsFirst(boolean isFirst) {
        PrefsMgr.putBoolean(SETTING, "share_is_first", isFirst);
    }

    public static boolean getShareIsFirst() {
        // Reads false until saveShareIsFirst stores a value.
        return PrefsMgr.getBoolean(SETTING, "share_is_first", false);
    }

    /**
     * share choosen subject
     */
    public static void saveShareChoosenSubject(int subject, String collectionId) {
        PrefsMgr.putInt(SETTING, "share_choosen_subject" + collectionId, subject);
    }

    public static int getShareChoosenSubject(String collectionId) {
        // Returns 0 for a collection id with nothing saved.
        return PrefsMgr.getInt(SETTING, "share_choosen_subject" + collectionId, 0);
    }


    /**
     * save user left money count
     */
    public static void setUserLastMoneyCount(int count) {
        // Stored through SoUtil as the decimal text of count under a fixed key;
        // getUserLastMoneyCount parses it back.
        SoUtil.saveValue("2000005", String.valueOf(count));
    }

    public static int getUserLastMoneyCount() {
        String result = SoUtil.getValue("2000005");
        // A null result, meaning nothing was saved, gives -1, while the other SoUtil getters below
        // give 0. Integer.parseInt throws NumberFormatException if the stored text is not an
        // integer.
        return result == null ? -1 : Integer.parseInt(result);
    }

    /**
     * save user left secs
     */
    public static void setUserLastSecCount(int count) {
        // Same SoUtil text encoding as the money count: 30 is stored as "30".
        SoUtil.saveValue("2000006", String.valueOf(count));
    }

    public static int getUserLastSecCount() {
        String result = SoUtil.getValue("2000006");
        // Null maps to 0; stored "120" returns 120.
        return result == null ? 0 : Integer.parseInt(result);
    }

    /**
     * save user last hb count
     */
    public static void setUserLastTicketNum(int num) {
        // Written as decimal text and read back by getUserLastTicketNum.
        SoUtil.saveValue("2000007", String.valueOf(num));
    }

    public static int getUserLastTicketNum() {
        String result = SoUtil.getValue("2000007");
        // Null gives 0; non-numeric stored text makes parseInt throw.
        return result == null ? 0 : Integer.parseInt(result);
    }

    /**
     * 保存用户免费天数
     */
    public static void setUserFreeDays(int num) {
        // Saved as decimal text under its own SoUtil key.
        SoUtil.saveValue("2000009", String.valueOf(num));
    }

    public static int getUserFreeDays() {
        String result = SoUtil.getValue("2000009");
        // Returns 0 when nothing is stored, so callers cannot tell an unsaved state from a saved
        // 0.
        return result == null ? 0 : Integer.parseInt(result);
    }

    /**
     * 保存是否达到上限
     */
    public static void setUserisOverflow(int num) {
        // Takes an int rather than a boolean, and stores it as text through SoUtil.
        SoUtil.saveValue("2000010", String.valueOf(num));
    }

    public static int getUserisOverflow() {
        String result = SoUtil.getValue("2000010");
        // Null gives 0; any other stored text goes through Integer.parseInt.
        return result == null ? 0 : Integer.parseInt(result);
    }

    /**
     * 保存现时卡状态
     */
    public static void setXianshiKaStatus(int num) {
        // Stored as decimal text through SoUtil.
        SoUtil.saveValue("2000011", String.valueOf(num));
    }

    public static int getXianshiKaStatus() {
        String result = SoUtil.getValue("2000011");
        // Returns 0 when nothing was saved.
        return result == null ? 0 : Integer.parseInt(result);
    }

    /**
     * 保存现时卡天数
     */
    public static void setXianShiDays(int num) {
        // Stored as decimal text under its own SoUtil key.
        SoUtil.saveValue("2000012", String.valueOf(num));
    }

    public static int getXianShiDays() {
        String result = SoUtil.getValue("2000012");
        // Null gives 0; stored "7" returns 7.
        return result == null ? 0 : Integer.parseInt(result);
    }

    /**
     * clear all of exercise choosen term
     */
    public static void clearAllSaveExerciseChoosenTerm() {
        // Writes -1, the same value getExerciseChoosenTerm returns when a key is absent, so these
        // subjects read as unset afterward. Only subjects 1–5 and 7–10 are touched; a term saved
        // for any other subject number keeps its value.
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_1", -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_2", -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_3", -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_4", -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_5", -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_7", -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_8", -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_9", -1);
        PrefsMgr.putInt(SETTING, "exercise_choosen_term_10", -1);
    }

    /**
     * used to save exercise choose class dialog only once
     */
    public static void saveExerciseClassConfirmFlag(boolean flag) {
        // Nothing is stored when there is no current user profile.
        UserProfile currentProfile = UserManager.getCurUserProfile();
        if (currentProfile != null) {
            String key = "exercise_class_confirm://" + currentProfile.getUid();
            SettingBean settingBean = SettingDBHelper.getInstance().find(key);
            // The row is created only once per uid and is never updated here;
            // getExerciseClassConfirmFlag checks only whether the row exists.
            if (settingBean == null) {
                settingBean = new SettingBean();
                settingBean.setKey(key);
                settingBean.setValue("false");
                SettingDBHelper.getInstance().save(settingBean);
            }
        }
    }

    public static boolean getExerciseClassConfirmFlag() {
        // Stays false when there is no current profile.
        boolean flag = false;
        UserProfile currentProfile = UserManager.getCurUserProfile();
        if (currentProfile != null) {
            String key = "exercise_class_confirm://" + currentProfile.getUid();
            SettingBean settingBean = SettingDBHelper.getInstance().find(key);
            if (settingBean == null) {
                // True only while a profile exists and its marker row is missing, that is, before
                // saveExerciseClassConfirmFlag has run for this uid.
                flag = true;
            }
        }
        return flag;
    }

    /**
     * selected composition grade
     *
     * @param grade
     */
    public static void saveCompositionChoosenGrade(int grade) {
        PrefsMgr.putInt(SETTING, "composition_choosen_grade", grade);
    }

    public static int getCompositionChoosenGrade() {
        // Returns 0 when no grade was saved.
        return PrefsMgr.getInt(SETTING, "composition_choosen_grade", 0);
    }

    /**
     * last search composition category
     *
     * @param categories
     */
    public static void saveCompositionLastSearchTags(String categories) {
        PrefsMgr.putString(SETTING, "composition_last_search_tags", categories);
    }

    public static String getCompositionLastSearchTags() {
        // Returns an empty string, not null, when nothing was saved.
        return PrefsMgr.getString(SETTING, "composition_last_search_tags", "");
    }

    /**
     * composition search session id
     *
     * @param sessionId
     */
    public static void saveCompositionSearchSessionId(String sessionId) {
        PrefsMgr.putString(SETTING, "composition_search_session_id", sessionId);
    }

    public static String getCompositionSearchSessionId() {
        // Returns an empty string when no session id was saved.
        return PrefsMgr.getString(SETTING, "composition_search_session_id", "");
    }

    /**
     * last search composition keyword
     *
     * @param keyword
     */
    public static void saveCompositionLastSearchKeyword(String keyword) {
        PrefsMgr.putString(SETTING, "composition_last_search_keyword", keyword);
    }

    public static String getCompositionLastSearchKeyword() {
        // Returns an empty string when no keyword was saved.
        return PrefsMgr.getString(SETTING, "composition_last_search_keyword", "");
    }

    /**
     * last search composition time
     *
     * @param time
     */
    public static void saveCompositionLastSearchTime(String time) {
        PrefsMgr.putString(SETTING, "composition_last_search_time", time);
    }

    public static String getCompositionLastSearchTime() {
        // The time is kept as text exactly as saved; an empty string means nothing was stored.
        return PrefsMgr.getString(SETTING, "composition_last_search_time", "");
    }

    /**
     * 图搜文的草稿信息
     *
     * @param draft
     */
    public static void saveTextSearchDraft(String draft) {
        PrefsMgr.putString(SETTING, "text_search_draft", draft);
    }

    public static String getTextSearchDraft() {
        // Returns null when no draft exists, unlike the composition search getters above, which
        // return an empty string.
        return PrefsMgr.getString(SETTING, "text_search_draft", null);
    }

    /**
     * record new composition or not
     *
     * @param isNewComposition
     */
    public static void saveNewComposition(boolean isNewComposition) {
        PrefsMgr.putBoolean(SETTING, "new_composition", isNewComposition);
    }

    public static boolean getNewComposition() {
        // Reads false until saveNewComposition stores a value.
        return PrefsMgr.getBoolean(SETTING, "new_composition", false);
    }

    /**
     * 上次的classNum
     */
    public static void saveLastClassNum(int classNum) {
        PrefsMgr.putInt(SETTING, "last_class_num", classNum);
    }

    public static int getLastClassNum() {
        // Returns -1 when no class number was saved.
        return PrefsMgr.getInt(SETTING, "last_class_num", -1);
    }

    /**
     * 拍照是否需要提示音
     */
    public static void saveCameraVoiceStatus(boolean isVoiceOpen) {
        PrefsMgr.putBoolean(SETTING, "camera_voice_status", isVoiceOpen);
    }

    public static boolean getCameraVoiceStatus() {
        // Reads false until a value is saved.
        return PrefsMgr.getBoolean(SETTING, "camera_voice_status", false);
    }

    /**
     * 消息提示音是否播放标志
     */
    public static void saveMessageVoiceStatus(boolean isVoiceOpen) {
        PrefsMgr.putBoolean(SETTING, "message_voice_status", isVoiceOpen);
    }

    public static boolean getMessageVoiceStatus() {
        // Defaults to true, so the message sound reads as on until false is saved.
        return PrefsMgr.getBoolean(SETTING, "message_voice_status", true);
    }

    /**
     * 是否使用系统相机标志
     */
    public static void saveSystemCameraStatus(Context context, boolean isUse) {
        // Uses a find-then-update-or-save pattern, so the key keeps a single row and is never
        // inserted twice.
        SettingBean settingBean = SettingDBHelper.getInstance().find(
                "system_camera_status");
        if (settingBean != null) {
            // 不新增数据，单纯更改数据
            settingBean.setValue(String.valueOf(isUse));
            SettingDBHelper.getInstance().update(settingBean);
        } else {
            // 新增数据
            settingBean = new SettingBean();
            settingBean.setKey("system_camera_status");
            settingBean.setValue(String.valueOf(isUse));
            SettingDBHelper.getInstance().save(settingBean);
        }

    }

    public static boolean getSystemCameraStatus(Context context) {
        SettingBean settingBean = SettingDBHelper.getInstance().find(
                "system_camera_status");
        if (settingBean != null) {
            String saveValue = settingBean.getValue();
            // Boolean.valueOf returns true only for the text "true", ignoring case; any other
            // stored value, including null, reads as false.
            boolean isUse = Boolean.valueOf(saveValue);
            return isUse;
        } else {
            // A missing row also reads as false.
            return false;
        }
    }

    /**
     * 降分评分是否开启标志
     */
    public static void saveScoreStatus(boolean isClose) {
        PrefsMgr.putBoolean(SETTING, "common_score_status", isClose);
    }

    public static boolean getScoreStatus() {
        // Reads false until saveScoreStatus stores a value.
        return PrefsMgr.getBoolean(SETTING, "common_score_status", false);
    }

    /**
     * 保存当前定位信息
     */
    public static void saveLocation(Context context, BBLocation bdLocation) {
        // Any exception from serialization or the database is swallowed, so callers get no sign
        // that the save failed.
        try {
            // Serializing before the lookup means a failure here leaves the stored row unchanged.
            String saveValue = JSONToBeanHandler.toJsonString(bdLocation);
            SettingBean settingBean = SettingDBHelper.getInstance().find(
                    "location");
            if (settingBean != null) {
                // 不新增数据，单纯更改数据
                settingBean.setValue(saveValue);
                SettingDBHelper.getInstance().update(settingBean);
            } else {
                // 新增数据
                settingBean = new SettingBean();
                settingBean.setKey("location");
                settingBean.setValue(saveValue);
                SettingDBHelper.getInstance().save(settingBean);
            }
        } catch (Exception e) {

        }
    }

    public static BBLocation getLocation(Context context) {
        SettingBean settingBean = SettingDBHelper.getInstance().find(
                "location");
        if (settingBean != null) {
            String saveValue = settingBean.getValue();
            // Stays null if parsing throws, so callers get null both when no row exists and when
            // the stored JSON cannot be read.
            BBLocation bdLocation = null;
            try {
                bdLocation = JSONToBeanHandler.fromJsonString(saveValue,
                        BBLocation.class);
            } catch (Exception e) {

            }
            return bdLocation;
        } else {
            return null;
        }
    }

	/*
     * 保存上传评测的作业个数
	 * */

    public static void saveUserUploadFeedCountByScore(Context context, int CountForScore) {
        // Same single-row update-or-save pattern as the camera status, with the count stored as
        // decimal text.
        SettingBean settingBean = SettingDBHelper.getInstance().find(
                "user_upload_feed_count_by_count");
        if (settingBean != null) {
            // 不新增数据，单纯更改数据
            settingBean.setValue(String.valueOf(CountForScore));
            SettingDBHelper.getInstance().update(settingBean);
        } else {
            // 新增数据
            settingBean = new SettingBean();
            settingBean.setKey("user_upload_feed_count_by_count");
            settingBean.setValue(String.valueOf(CountForScore));
            SettingDBHelper.getInstance().save(settingBean);
        }


    }


    public static int getUserUploadFeedCountByScore(Context context) {
        SettingBean settingBean = SettingDBHelper.getInstance().find(
                "user_upload_feed_count_by_count");
        if (settingBean != null) {
            String saveValue = settingBean.getValue();
            // A blank value gives -1; "3" returns 3. Non-numeric text makes Integer.valueOf throw
            // NumberFormatException.
            if (StringUtil.isNotBlank(saveValue)) {
                return Integer.valueOf(saveValue);
            } else {
                return -1;
            }

        } else {
            // A missing row gives the same -1 as a blank value.
            return -1;
        }
    }

    /**
     * 最后登录的时间
     */
    public static void saveLastLoginTime(long loginTime) {
        PrefsMgr.putLong(SETTING, "last_login_time", loginTime);
    }

    public static long getLastLoginTime() {
        // Returns 0 when no login time was ever saved.
        return PrefsMgr.getLong(SETTING, "last_login_time", 0l);
    }

    /**
     * 调取系统相机后保存返回的结果图片path
     */
    public static void saveSystemCameraPicPath(Context context, String picPath) {
        SettingBean settingBean = SettingDBHelper.getInstance().find(
                "system_camera_pic_path");
        // Update-or-save keeps one row for the picture path.
        if (settingBean != null) {
            // 不新增数据，单纯更改数据
            settingBean.setValue(picPath);
            SettingDBHelper.getInstance().update(settingBean);
        } else {
            // 新增数据
            settingBean = new SettingBean();
            settingBean.setKey("system_camera_pic_path");
            settingBean.setValue(picPath);
            SettingDBHelper.getInstance().save(settingBean);
        }
    }

    public static String getSystemCameraPicPath(Context context) {
        SettingBean settingBean = SettingDBHelper.getInstance().find(
                "system_camera_pic_path");
        if (settingBean != null) {
            return settingBean.getValue();
        } else {
            return null;
        }
    }

    /**
     * 保存更新的app版本code
     */
    public static void saveAppVersionCode(int versionCode) {
        PrefsMgr.putInt(SETTING, "app_version_code", versionCode);
    }

    public static int getAppVersionCode() {
        // Returns 0 when no version code was saved.
        return PrefsMgr.getInt(SETTING, "app_version_code", 0);
    }

    /**
     * 保存当前使用的皮肤
     */
    public static void saveAppSkinTheme(String AppSkinTheme) {
        PrefsMgr.putString(SETTING, "skin_theme", AppSkinTheme);
    }

    public static String getAppSkinTheme() {
        // Returns null when no theme was saved.
        return PrefsMgr.getString(SETTING, "skin_theme", null);
    }


    public static void saveAppFirstStart(boolean isFirstStart) {
        PrefsMgr.putBoolean(SETTING, "app_first_start", isFirstStart);
    }

    public static boolean getAppFirstStart() {
        // Defaults to true, so the first start reads as pending until saveAppFirstStart(false)
        // runs.
        return PrefsMgr.getBoolean(SETTING, "app_first_start", true);
    }

    /**
     * 保存要跳的界面
     */
    public static void saveSchemePage(String schemePage) {
        PrefsMgr.putString(SETTING, "scheme_page", schemePage);
    }

    public static String getSchemePage() {
        // Returns null when no page was saved.
        return PrefsMgr.getString(SETTING, "scheme_page", null);
    }

	/*
     * 保存录播课取消 的时候 需要2次取消的反馈 的次数
	 *  0 默认 没有点击过取消
	 */

    public static void saveLiveCancelFeedBack(int cancelCount) {
        PrefsMgr.putInt(SETTING, "live_cancel_feed_back", cancelCount);
    }

    public static int getLiveCancelFeedBack() {
        // Returns 0 when nothing was saved.
        return PrefsMgr.getInt(SETTING, "live_cancel_feed_back", 0);
    }

    /**
     * 接收通知 是否第一次响
     */
    public static void saveFirstOpenClock(boolean isFirstOpen) {
        PrefsMgr.putBoolean(SETTING, "first_open_oclick", isFirstOpen);
    }

    public static boolean getFirstOpenClock() {
        // Defaults to true until saveFirstOpenClock stores false.
        return PrefsMgr.getBoolean(SETTING, "first_open_oclick", true);
    }

    /**
     * 我的 页面的 消息通知 小红点的配置
     */
    public static void saveMessageNotificationRedPoint(boolean showedRedPoint) {
        PrefsMgr.putBoolean(SETTING, "message_red_point_notification", showedRedPoint);
    }

    public static boolean getMessageNotificationRedPoint() {
        // Shared across users, unlike saveMessageRedPoint below, which is user-scoped.
        return PrefsMgr.getBoolean(SETTING, "message_red_point_notification", false);
    }

    /**
     * 我的 页面是否展示 小红点 的逻辑
     */
    public static void saveMessageRedPoint(boolean showedRedPoint) {
        // The user id is a prefix: id "42" gives "42message_red_point".
        PrefsMgr.putBoolean(SETTING, UserManager.getCurUserId() + "message_red_point", showedRedPoint);
    }

    public static boolean getMessageRedPoint() {
        return PrefsMgr.getBoolean(SETTING, UserManager.getCurUserId() + "message_red_point", false);
    }

    /**
     * 直播课 课程表命中 的总次数
     */
    public static void saveLiveSubjectScheduleHit(int count) {
        PrefsMgr.putInt(SETTING, "live_subject_schedule_hit", count);
    }

    public static int getLiveSubjectScheduleHit() {
        // Returns 0 when no hit count was saved.
        return PrefsMgr.getInt(SETTING, "live_subject_schedule_hit", 0);
    }

    /**
     * 直播课页面可见性
     */
    public static void saveLiveSubjectVisible(Boolean time) {
        PrefsMgr.putBoolean(SETTING, "live_subject_visible", time);
    }

    public static Boolean getLiveSubjectVisible() {
        // Reads false until saveLiveSubjectVisible stores a value.
        return PrefsMgr.getBoolean(SETTING, "live_subject_visible", false);
    }

    /**
     * 直播课课程表显示
     */
    public static void saveLiveSubjectCanlendar(Boolean canlendar) {
        PrefsMgr.putBoolean(SETTING, "live_subject_canlendar", canlendar);
    }

    public static Boolean getLiveSubjectCanlendar() {
        // Defaults to true, so the calendar reads as shown until false is saved.
        return PrefsMgr.getBoolean(SETTING, "live_subject_canlendar", true);
    }

    public static void saveLiveSubjectCanlendarFirst(Boolean canlendar) {
        PrefsMgr.putBoolean(SETTING, "live_subject_canlendar_first", canlendar);
    }

    public static Boolean getLiveSubjectCanlendarFirst() {
        // Also defaults to true, independently of the calendar flag above.
        return PrefsMgr.getBoolean(SETTING, "live_subject_canlendar_first", true);
    }

    public static void saveLiveSubjectScheduleUrl(String url) {
        PrefsMgr.putString(SETTING, "live_subject_schedule_url", url);
    }

    public static String getLiveSubjectScheduleUrl() {
        // Returns null when no schedule URL was saved.
        return PrefsMgr.getString(SETTING, "live_subject_schedule_url", null);
    }

    /**
     * 保存更多页面子功能的显示配置
     *
     * @param configString
     */
    public static void saveMoreFragmentConfig(String configString) {
        // Writes only when a current user id exists. getMorefragmentConfig does not make this
        // check, so with no user it reads a key no save can write and gets null.
        if (!TextUtils.isEmpty(UserManager.getCurUserId()))
            PrefsMgr.putString(SETTING, "more_config" + UserManager.getCurUserId(), configString);
    }

    /**
     * 保存appwall的url
     *
     * @param urlString
     */
    public static void saveAppWallUrl(String urlString) {
        PrefsMgr.putString(SETTING, "app_wall_url", urlString);
    }

    public static String getAppWallUrl() {
        // Returns null when no URL was saved.
        return PrefsMgr.getString(SETTING, "app_wall_url", null);
    }

    /**
     * 保存客户端热线电话
     *
     * @param hotLine
     */
    public static void saveHotLine(String hotLine) {
        PrefsMgr.putString(SETTING, "custom_hot_line", hotLine);
    }

    public static String getHotLine() {
        // Returns null when no hot line number was saved.
        return PrefsMgr.getString(SETTING, "custom_hot_line", null);
    }

    public static String getMorefragmentConfig() {
        // The key is per user, so each account sees only the config saved while it was current.
        return PrefsMgr.getString(SETTING, "more_config" + UserManager.getCurUserId(), null);
    }

    public static void saveScriptParam(String param) {
        PrefsMgr.putString(SETTING, "script_param", param);
    }

    public static String getScriptParam() {
        // Returns null when no parameter was saved.
        return PrefsMgr.getString(SETTING, "script_param", null);
    }

    public static void saveCollectTopicDbClear(boolean flag) {
        PrefsMgr.putBoolean(SETTING, "collect_topic_db_clear", flag);
    }

    public static boolean getCollectTopicDbClear() {
        // Reads false until saveCollectTopicDbClear stores true.
        return PrefsMgr.getBoolean(SETTING, "collect_topic_db_clear", false);
    }

    public static void saveCollectCenterDbClear(boolean flag) {
        PrefsMgr.putBoolean(SETTING, "collect_center_db_clear", flag);
    }

    public static boolean getCollectCenterDbClear() {
        // A separate key from the topic clear flag, so each database's state is tracked on its
        // own.
        return PrefsMgr.getBoolean(SETTING, "collect_center_db_clear", false);
    }

    /**
     * 直播课入口配置信息
     *
     * @param url
     */
    public static void saveClassLiveTabUrl(String url) {
        PrefsMgr.putString(SETTING, "classlive_tab_url", url);
    }

    public static String getClassLiveTabUrl() {
        // Returns null when no entry URL was saved.
        return PrefsMgr.getString(SETTING, "classlive_tab_url", null);
    }

    /**
     * 题库直播课入口显示控制
     *
     * @param visible
     */
    public static void saveExerciseClassLiveTabVisible(boolean visible) {
        PrefsMgr.putBoolean(SETTING, "exercise_classlive_tab_visible", visible);
    }

    public static boolean getExerciseClassLiveTabVisible() {
        // Reads false until a visibility value is saved.
        return PrefsMgr.getBoolean(SETTING, "exercise_classlive_tab_visible", false);
    }

    public static void saveGeiTuiPushClientId(String clientId) {
        PrefsMgr.putString(SETTING, "getui_push_client_id", clientId);
    }

    public static String getGeiTuiPushClientId() {
        // Returns null until a client id has been saved.
        return PrefsMgr.getString(SETTING, "getui_push_client_id", null);
    }

}
