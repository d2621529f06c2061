/*
 * Every accessor is a static one-liner over either ObbelixSetting or PrefsMgr's setting table, so
 * this class holds no state of its own. Per-user keys are built at each call by userKey from the
 * current user id, so a value written for one user is not seen once the current user changes. Many
 * public names are aliases that read or write one underlying value, so a change made through one
 * shows through all of them.
 */
package com.obbelix.bangbang.common;

import android.content.Context;

import com.google.gson.Gson;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.model.LiveControlConfig;

/**
 * The account's and the device's settings under the names that the older screens use. A value
 * that {@link ObbelixSetting} also keeps is read and written there, so both generations of screens
 * share it; the others live in the "setting" preference table, per user where the name says so.
 */
public class AccountUtil {
    /**
     * The one key that saveSingleKey routes to ObbelixSetting instead of the per-user table.
     */
    public static final String KEY_VIP_DAY = "vip_day";
    /**
     * Name of the PrefsMgr table that holds every value this class stores itself.
     */
    private static final String SETTING = "setting";

    private static String userKey(String key) {
        // Prefixes the user id: user id 42 and key money_enabled give the stored name
        // 42_money_enabled; a null id would be joined as the text null.
        return UserManager.getCurUserId() + "_" + key;
    }

    private static String getString(String key) {
        // A missing key reads as null, which getters such as getCameraOutputPath pass on to their
        // callers.
        return PrefsMgr.getString(SETTING, key, null);
    }

    private static void putString(String key, String value) {
        PrefsMgr.putString(SETTING, key, value);
    }

    private static boolean getFlag(String key, boolean defaultValue) {
        return PrefsMgr.getBoolean(SETTING, key, defaultValue);
    }

    private static void putFlag(String key, boolean value) {
        PrefsMgr.putBoolean(SETTING, key, value);
    }

    private static int getInt(String key, int defaultValue) {
        return PrefsMgr.getInt(SETTING, key, defaultValue);
    }

    private static void putInt(String key, int value) {
        PrefsMgr.putInt(SETTING, key, value);
    }

    // The signed-in user.

    public static String getUserId() {
        return UserManager.getCurUserId();
    }

    public static boolean isLoggedIn() {
        // Signed in means a profile is present; the user id alone is not checked.
        return UserManager.getCurUserProfile() != null;
    }

    public static boolean isLoggedIn(Context context) {
        // Both this overload and isGuest ignore their context and derive from the no-argument
        // check.
        return isLoggedIn();
    }

    public static boolean isGuest(Context context) {
        return !isLoggedIn();
    }

    public static String getSessionId() {
        // The session id is the one the composition search keeps, so setting it here changes that
        // search's session as well.
        return ObbelixSetting.getCompositionSearchSessionId();
    }

    public static void setSessionId(String sessionId) {
        ObbelixSetting.saveCompositionSearchSessionId(sessionId);
    }

    public static BBLocation getLocation(Context context) {
        return ObbelixSetting.getLocation(context);
    }

    /** Clears what the signed-out user chose in the exercises. */
    public static void clearExerciseData() {
        // The chosen terms and the pass list are cleared; the chosen subject is not touched here.
        ObbelixSetting.clearAllSaveExerciseChoosenTerm();
        ObbelixSetting.saveExercisePassList(null);
    }

    public static void setAccountFlag(int flag) {
        putInt("account_flag", flag);
    }

    public static void setAccountTimestamp(long timestamp) {
        PrefsMgr.putLong(SETTING, "account_timestamp", timestamp);
    }

    // Balances: points, seconds of live tutoring, cards, unlimited-time card.

    public static int getScoreNum() {
        // Points are read from the money count in ObbelixSetting, the same value setCurrency
        // writes.
        return ObbelixSetting.getUserLastMoneyCount();
    }

    public static int getSecNum() {
        // getSecNum, getBalanceSeconds and getAccountTime all return the one stored seconds count
        // that setAccountTime writes.
        return ObbelixSetting.getUserLastSecCount();
    }

    public static int getBalanceSeconds() {
        return ObbelixSetting.getUserLastSecCount();
    }

    public static int getAccountTime() {
        return ObbelixSetting.getUserLastSecCount();
    }

    public static void setAccountTime(int seconds) {
        ObbelixSetting.setUserLastSecCount(seconds);
    }

    public static int getCardNum() {
        return ObbelixSetting.getUserLastTicketNum();
    }

    public static boolean isVip() {
        // True only for a positive day count; zero or a negative stored value both mean no card.
        return getVipDays() > 0;
    }

    public static int getVipDays() {
        return ObbelixSetting.getXianShiDays();
    }

    /** Stores a balance under its key; the days of the unlimited-time card under KEY_VIP_DAY. */
    public static void saveSingleKey(String key, int value) {
        if (KEY_VIP_DAY.equals(key)) {
            ObbelixSetting.setXianShiDays(value);
        } else {
            // Any other key is scoped to the current user in the setting table; key score for user
            // 7 lands under 7_score.
            putInt(userKey(key), value);
        }
    }

    public static void setCurrency(int currency) {
        ObbelixSetting.setUserLastMoneyCount(currency);
    }

    public static boolean isMoneyEnabled() {
        // Defaults to true, so a user with nothing stored has money enabled.
        return getFlag(userKey("money_enabled"), true);
    }

    public static void setMoneyEnabled(boolean enabled) {
        putFlag(userKey("money_enabled"), enabled);
    }

    public static String getAccountUrl() {
        return ObbelixSetting.getLiveAnswerUrl();
    }

    public static int getLiveType() {
        // Defaults to 0 when never stored.
        return getInt("live_type", 0);
    }

    /** The live hosts that the server last named, kept as JSON; null before any. */
    public static LiveControlConfig getLiveControlConfig() {
        // This value lives in PrefsMgr's common table, not the setting table, and is not scoped
        // per user.
        String json = PrefsMgr.getString(PrefsMgr.TABLE_COMMON, PrefsMgr.LIVE_PARAMS, null);
        try {
            return json == null ? null : new Gson().fromJson(json, LiveControlConfig.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // What the user last chose.

    public static int getSavedSubjectId() {
        return ObbelixSetting.getExerciseChoosenSubject();
    }

    public static void setSelectedSubjectId(int subjectId) {
        ObbelixSetting.saveExerciseChoosenSubject(subjectId);
    }

    public static int getSavedTermId(int subjectId) {
        // Terms are remembered per subject, so each subject returns its own last term.
        return ObbelixSetting.getExerciseChoosenTerm(subjectId);
    }

    public static void saveSelectedTermId(int subjectId, int termId) {
        ObbelixSetting.saveExerciseChoosenTerm(subjectId, termId);
    }

    public static String getPassListJson() {
        return ObbelixSetting.getExercisePassList();
    }

    public static void savePassListJson(String json) {
        ObbelixSetting.saveExercisePassList(json);
    }

    public static int getCollectType(String userId) {
        // Unlike the userKey values, these three take the user id from the caller rather than from
        // the current user.
        return ObbelixSetting.getCollectionChoosenSubject(userId);
    }

    public static int getStudySubject(String userId) {
        return ObbelixSetting.getCollectionCentreChoosenSubject(userId);
    }

    public static int getSelectedGroup(String userId) {
        return ObbelixSetting.getShareChoosenSubject(userId);
    }

    public static int getGradeIndex() {
        return ObbelixSetting.getCompositionChoosenGrade();
    }

    public static String getLastKeywords() {
        return ObbelixSetting.getCompositionLastSearchKeyword();
    }

    public static void setLastKeywords(String keywords) {
        ObbelixSetting.saveCompositionLastSearchKeyword(keywords);
    }

    public static String getLastTags() {
        return ObbelixSetting.getCompositionLastSearchTags();
    }

    public static void setLastTags(String tags) {
        ObbelixSetting.saveCompositionLastSearchTags(tags);
    }

    public static String getLastQueryTime() {
        return ObbelixSetting.getCompositionLastSearchTime();
    }

    public static void setLastQueryTime(String time) {
        ObbelixSetting.saveCompositionLastSearchTime(time);
    }

    public static String getLastSearchText() {
        // getLastSearchText, setLastSearchText and setSearchText all share the one text-search
        // draft.
        return ObbelixSetting.getTextSearchDraft();
    }

    public static void setLastSearchText(String text) {
        ObbelixSetting.saveTextSearchDraft(text);
    }

    public static void setSearchText(String text) {
        ObbelixSetting.saveTextSearchDraft(text);
    }

    public static int getContactsHash() {
        return ObbelixSetting.getContactListHashcode();
    }

    public static void setContactsHash(int hash) {
        ObbelixSetting.saveContactListHashcode(hash);
    }

    public static String getActivityEntryJson() {
        // Per-user string; null until saveActivityEntryJson stores one for the current user.
        return getString(userKey("activity_entry"));
    }

    public static void saveActivityEntryJson(String json) {
        putString(userKey("activity_entry"), json);
    }

    /** A link that came before the main screen: the main page opens it once it shows. */
    public static void setPendingInvokeUri(String uri) {
        ObbelixSetting.saveSchemePage(uri);
    }

    public static void setLastClickTime(long time) {
        PrefsMgr.putLong(SETTING, "composition_last_click_time", time);
    }

    // Camera, photos and the files that they are written to.

    public static boolean isUseSystemCamera(Context context) {
        // isUseSystemCamera and useSystemCamera read the same flag that setUseSystemCamera and
        // setCameraUnavailable write.
        return ObbelixSetting.getSystemCameraStatus(context);
    }

    public static boolean useSystemCamera(Context context) {
        return ObbelixSetting.getSystemCameraStatus(context);
    }

    public static void setUseSystemCamera(Context context, boolean use) {
        ObbelixSetting.saveSystemCameraStatus(context, use);
    }

    /** A camera that failed to open makes the system camera the one used. */
    public static void setCameraUnavailable(Context context, boolean unavailable) {
        // Only true is ever written, so passing false leaves the stored choice as it was and does
        // not switch back.
        if (unavailable) {
            ObbelixSetting.saveSystemCameraStatus(context, true);
        }
    }

    public static boolean isCameraSoundEnabled() {
        return ObbelixSetting.getCameraVoiceStatus();
    }

    public static void setCameraSoundEnabled(boolean enabled) {
        ObbelixSetting.saveCameraVoiceStatus(enabled);
    }

    public static String getCameraPath(Context context) {
        // The camera path, camera image path and pending camera path getters and setters all share
        // one stored path in ObbelixSetting.
        return ObbelixSetting.getSystemCameraPicPath(context);
    }

    public static void setCameraPath(Context context, String path) {
        ObbelixSetting.saveSystemCameraPicPath(context, path);
    }

    public static String getCameraImagePath(Context context) {
        return ObbelixSetting.getSystemCameraPicPath(context);
    }

    public static void setCameraImagePath(Context context, String path) {
        ObbelixSetting.saveSystemCameraPicPath(context, path);
    }

    public static String getPendingCameraPath(Context context) {
        return ObbelixSetting.getSystemCameraPicPath(context);
    }

    public static void setPendingCameraPath(Context context, String path) {
        ObbelixSetting.saveSystemCameraPicPath(context, path);
    }

    public static boolean hasPendingCameraPath(Context context) {
        // Pending means only that the stored path is non-null.
        return ObbelixSetting.getSystemCameraPicPath(context) != null;
    }

    public static String getCameraOutputPath(Context context) {
        // This path and the image paths and URL below use keys without the userKey prefix, so they
        // are shared by every user on the device; their Context arguments are not used.
        return getString("camera_output_path");
    }

    public static void setCameraOutputPath(Context context, String path) {
        putString("camera_output_path", path);
    }

    public static String getPendingImagePath(Context context) {
        return getString("pending_image_path");
    }

    public static void setPendingImagePath(Context context, String path) {
        putString("pending_image_path", path);
    }

    public static String getPendingImageUri(Context context) {
        return getString("pending_image_uri");
    }

    public static void setPendingImageUri(Context context, String uri) {
        putString("pending_image_uri", uri);
    }

    public static String getTempPhotoUrl(Context context) {
        return getString("temp_photo_url");
    }

    public static void setTempPhotoUrl(Context context, String url) {
        putString("temp_photo_url", url);
    }

    /** Photos published from the camera so far. */
    public static int getPhotoCount(Context context) {
        return getInt("photo_count", 0);
    }

    public static void setPhotoCount(Context context, int count) {
        putInt("photo_count", count);
    }

    /** Failed uploads in a row; -1 once the user was told. */
    public static int getCameraFailCount(Context context) {
        // Defaults to 0 when nothing was stored.
        return getInt("camera_fail_count", 0);
    }

    public static void setCameraFailCount(Context context, int count) {
        putInt("camera_fail_count", count);
    }

    public static boolean isCameraTipRequired(Context context) {
        // Inverts the stored shown flag, so the tip stays required until ObbelixSetting records it
        // as shown.
        return !ObbelixSetting.getIsShowedCameraTipMsg();
    }

    public static boolean isCameraVideoShown() {
        return getFlag("camera_video_watched", false);
    }

    public static void setCameraVideoWatched(boolean watched) {
        putFlag("camera_video_watched", watched);
    }

    public static boolean isCropGuideShown(Context context) {
        return getFlag("crop_video_watched", false);
    }

    public static void setCropVideoWatched(Context context, boolean watched) {
        putFlag("crop_video_watched", watched);
    }

    public static boolean isGlStartEnabled() {
        return getFlag("gl_start_enabled", false);
    }

    // Sounds, updates and notifications.

    public static boolean isPushSoundEnabled() {
        return ObbelixSetting.getMessageVoiceStatus();
    }

    public static void setPushSoundEnabled(boolean enabled) {
        ObbelixSetting.saveMessageVoiceStatus(enabled);
    }

    public static boolean isWifiOnlyUpdate(Context context) {
        // Defaults to true, so updates wait for Wi-Fi until the user turns this off.
        return getFlag("wifi_only_update", true);
    }

    public static void setWifiOnlyUpdate(Context context, boolean wifiOnly) {
        putFlag("wifi_only_update", wifiOnly);
    }

    /** Whether to warn before an upload on a mobile network: when updates are for Wi-Fi only. */
    public static boolean isWifiTipsEnabled(Context context) {
        return isWifiOnlyUpdate(context);
    }

    public static int getNotificationId(Context context) {
        // -1 means no notification id has been stored.
        return getInt("notification_id", -1);
    }

    public static void setNotificationId(Context context, int id) {
        putInt("notification_id", id);
    }

    /** Counts each call as one launch of the main screen. */
    public static int getLaunchCount(Context context) {
        // Reading has a side effect: each call stores the incremented count, so two calls in one
        // launch count twice; starting from nothing, the first call returns 1.
        int count = getInt("launch_count", 0) + 1;
        putInt("launch_count", count);
        return count;
    }

    public static void setLaunchCount(Context context, int count) {
        putInt("launch_count", count);
    }

    public static boolean isRatingPrompted() {
        return getFlag("rating_prompted", false);
    }

    public static void setRatingPrompted(boolean prompted) {
        putFlag("rating_prompted", prompted);
    }

    public static void setShowStartPage(boolean show) {
        putFlag("show_start_page", show);
    }

    public static long getLastWeeklyFetchTime() {
        // 0 until setWeeklyTestUpdated(true) first records a time for this user.
        return PrefsMgr.getLong(SETTING, userKey("weekly_fetch_time"), 0L);
    }

    public static boolean isWeeklyTestUpdated() {
        return getFlag(userKey("weekly_test_updated"), false);
    }

    /** Marks the weekly test as new, and notes when it was fetched. */
    public static void setWeeklyTestUpdated(boolean updated) {
        putFlag(userKey("weekly_test_updated"), updated);
        // Clearing the flag keeps the last fetch time; only a true value stamps the current time
        // in milliseconds.
        if (updated) {
            PrefsMgr.putLong(SETTING, userKey("weekly_fetch_time"), System.currentTimeMillis());
        }
    }

    // Red points and tips that mark something new.

    public static boolean hasNewMessage() {
        return ObbelixSetting.getMessageRedPoint();
    }

    public static boolean hasNewEvent() {
        return ObbelixSetting.getScoreRedPointFlag();
    }

    public static boolean hasRedPoint() {
        // Defaults to true, so the point shows until setRedPoint(false) is stored;
        // hasCompositionRedPoint reads the same flag.
        return getFlag("composition_red_point", true);
    }

    public static void setRedPoint(boolean show) {
        putFlag("composition_red_point", show);
    }

    public static boolean hasCompositionRedPoint() {
        return hasRedPoint();
    }

    public static boolean hasCompositionNewTip() {
        return ObbelixSetting.getNewComposition();
    }

    public static boolean isShowEssayGuide() {
        return ObbelixSetting.getEssayDetailAddFavGuideFlag();
    }

    public static void setShowEssayGuide(boolean show) {
        ObbelixSetting.saveEssayDetailAddFavGuideFlag(show);
    }

    public static boolean hasShareRedPoint() {
        // The share red point reads the same more_tab_red_point flag that setMoreTabRedPoint
        // writes.
        return getFlag("more_tab_red_point", false);
    }

    public static void setMoreTabRedPoint(boolean show) {
        putFlag("more_tab_red_point", show);
    }

    public static boolean hasInviteTip() {
        // Defaults to true, so the invite tip shows when nothing was stored.
        return getFlag("invite_tip", true);
    }

    public static boolean hasNewFeature() {
        // hasNewFeature, isThemeUpdated, setThemeUpdated and setTabRedPoint all share the
        // theme_updated flag, so clearing the tab red point also clears the new-feature state.
        return getFlag("theme_updated", false);
    }

    public static boolean isThemeUpdated() {
        return getFlag("theme_updated", false);
    }

    public static void setThemeUpdated(boolean updated) {
        putFlag("theme_updated", updated);
    }

    public static void setTabRedPoint(boolean show) {
        putFlag("theme_updated", show);
    }

    public static boolean hasUpdateTip() {
        // Defaults to false when nothing was stored.
        return getFlag("update_tip", false);
    }
}
