/*
 * Gives the newer screens their own names for settings that ObbelixSetting keeps, so a value saved
 * here reads back through ObbelixSetting and the reverse. Most methods hand the call straight on.
 * Several names reach one stored value, so changing it through any of them changes it for all: the
 * composition language has three getters, and the camera photo path and the points subject have
 * two each. Only getSavedSearch reads elsewhere, from PrefsMgr's user table, and no state is held
 * in this class.
 */
package com.obbelix.bangbang.common;

import android.content.Context;

/**
 * The user's settings under the names that the newer screens use; each is the same value that
 * {@link ObbelixSetting} keeps, so every screen reads what another one saved.
 */
public class UserPrefs {

    /** The seconds of live tutoring left. */
    public static int getBalanceSeconds() {
        return ObbelixSetting.getUserLastSecCount();
    }

    /**
     * The seconds are stored as given; nothing here checks that they are positive.
     */
    public static void setBalanceSeconds(int seconds) {
        ObbelixSetting.setUserLastSecCount(seconds);
    }

    /** The file that the system camera writes the next photo to. */
    public static String getCameraPhotoPath(Context context) {
        return ObbelixSetting.getSystemCameraPicPath(context);
    }

    public static void setCameraPhotoPath(Context context, String path) {
        ObbelixSetting.saveSystemCameraPicPath(context, path);
    }

    /**
     * Same stored path as getCameraPhotoPath, so the capture screens and the camera screens write
     * and read one file name.
     */
    public static String getCapturePhotoPath(Context context) {
        return ObbelixSetting.getSystemCameraPicPath(context);
    }

    public static void saveCapturePhotoPath(Context context, String path) {
        ObbelixSetting.saveSystemCameraPicPath(context, path);
    }

    public static boolean isUseSystemCamera(Context context) {
        return ObbelixSetting.getSystemCameraStatus(context);
    }

    /** 1 shows the comments flying over a composition, 0 hides them. */
    public static int getDanMuSwitch() {
        return ObbelixSetting.getDanmuSwitchStatus();
    }

    /**
     * Passed on unchanged; nothing here limits the status to 1 or 0.
     */
    public static void setDanMuSwitch(int status) {
        ObbelixSetting.saveDanmuSwitchStatus(status);
    }

    public static String getEnglishCategoryName() {
        return ObbelixSetting.getLastSelectEnglishFilter();
    }

    public static void saveEnglishCategoryName(String name) {
        ObbelixSetting.saveLastSelectEnglishFilter(name);
    }

    public static String getExcellentCategoryName() {
        return ObbelixSetting.getLastSelectPerfectFilter();
    }

    public static void saveExcellentCategoryName(String name) {
        ObbelixSetting.saveLastSelectPerfectFilter(name);
    }

    /** The composition language: 0 Chinese, 1 English. */
    public static int getEssayLanguage() {
        return ObbelixSetting.getLastSelectLanguage();
    }

    public static void setEssayLanguage(int language) {
        ObbelixSetting.saveLastSelectLanguage(language);
    }

    /**
     * Same stored choice as getEssayLanguage; setLanguageType and setEssayLanguage write that one
     * value.
     */
    public static int getLanguageType() {
        return ObbelixSetting.getLastSelectLanguage();
    }

    public static void setLanguageType(int language) {
        ObbelixSetting.saveLastSelectLanguage(language);
    }

    /**
     * Returns the composition language, the same value as getEssayLanguage; getSubject(String)
     * with a user id reads the points subject instead.
     */
    public static int getSubject() {
        return ObbelixSetting.getLastSelectLanguage();
    }

    public static int getGradeIndex() {
        return ObbelixSetting.getCompositionChoosenGrade();
    }

    /** "uid,grade" of the classical texts last browsed. */
    public static String getGuwenGrade() {
        return ObbelixSetting.getClassicalLastGradeAndJiaoCai();
    }

    /**
     * The string is stored as given; the caller builds the "uid,grade" form itself.
     */
    public static void saveGuwenGrade(String grade) {
        ObbelixSetting.saveClassicalLastGradeAndJiaoCai(grade);
    }

    public static String getLastKeywords() {
        return ObbelixSetting.getCompositionLastSearchKeyword();
    }

    public static void setLastKeywords(String keywords) {
        ObbelixSetting.saveCompositionLastSearchKeyword(keywords);
    }

    public static String getLastQueryTime() {
        return ObbelixSetting.getCompositionLastSearchTime();
    }

    public static void setLastQueryTime(String time) {
        ObbelixSetting.saveCompositionLastSearchTime(time);
    }

    public static String getLastTags() {
        return ObbelixSetting.getCompositionLastSearchTags();
    }

    public static void setLastTags(String tags) {
        ObbelixSetting.saveCompositionLastSearchTags(tags);
    }

    public static String getSessionId() {
        return ObbelixSetting.getCompositionSearchSessionId();
    }

    public static void setSessionId(String sessionId) {
        ObbelixSetting.saveCompositionSearchSessionId(sessionId);
    }

    public static String getPassListJson() {
        return ObbelixSetting.getExercisePassList();
    }

    public static void setPassListJson(String json) {
        ObbelixSetting.saveExercisePassList(json);
    }

    /**
     * True for any non-null address, an empty one included; getPayIntroUrl returns that same
     * value.
     */
    public static boolean hasPayIntroUrl() {
        return ObbelixSetting.getLiveAnswerUrl() != null;
    }

    public static String getPayIntroUrl() {
        return ObbelixSetting.getLiveAnswerUrl();
    }

    /** The subject chosen in a user's collected points. */
    public static int getPointSubject(String userId) {
        return ObbelixSetting.getCollectionCentreChoosenSubject(userId);
    }

    /**
     * Subject first, then user id; the choice is kept per user and read back by getPointSubject
     * with the same id.
     */
    public static void savePointSubject(int subject, String userId) {
        ObbelixSetting.saveCollectionCentreChoosenSubject(subject, userId);
    }

    /**
     * Same value as getPointSubject, unlike the no-argument getSubject.
     */
    public static int getSubject(String userId) {
        return ObbelixSetting.getCollectionCentreChoosenSubject(userId);
    }

    /** The subject chosen in a user's collected questions. */
    public static int getTopicSubject(String userId) {
        return ObbelixSetting.getCollectionChoosenSubject(userId);
    }

    public static void saveTopicSubject(int subject, String userId) {
        ObbelixSetting.saveCollectionChoosenSubject(subject, userId);
    }

    public static boolean isCollectCacheInited() {
        return ObbelixSetting.getCollectTopicDbClear();
    }

    /**
     * Writes the flag that isCollectCacheInited reads.
     */
    public static void setCollectCacheInited(boolean inited) {
        ObbelixSetting.saveCollectTopicDbClear(inited);
    }

    public static boolean isCollectCenterCleared() {
        return ObbelixSetting.getCollectCenterDbClear();
    }

    public static void setCollectCenterCleared(boolean cleared) {
        ObbelixSetting.saveCollectCenterDbClear(cleared);
    }

    public static boolean hasNewNotification() {
        return ObbelixSetting.getMessageNotificationRedPoint();
    }

    public static void setHasNewNotification(boolean hasNew) {
        ObbelixSetting.saveMessageNotificationRedPoint(hasNew);
    }

    /** The customer service hot line. */
    public static String getServicePhone() {
        return ObbelixSetting.getHotLine();
    }

    public static int getShowCancelPageFlag() {
        return ObbelixSetting.getLiveCancelFeedBack();
    }

    /** The school search last run; nothing saves one yet, so it is null. */
    public static String getSavedSearch(Context context) {
        // The context is not used; the value comes from PrefsMgr's user table under
        // "school_search_key", defaulting to null.
        return PrefsMgr.getString(PrefsMgr.TABLE_USER, "school_search_key", null);
    }
}
