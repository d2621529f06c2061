/*
 * Keeps the logged-in user's profile in an in-memory cache backed by JSON in the "user_prefs"
 * preferences. The profile is stored under "user_profile_key" plus the uid, and the uid itself is
 * stored under "user_id_key". Readers try the cache first and fall back to preferences, and
 * saveUserProfile updates the cache and preferences together. asynInitLoginInfo merges a login
 * result into the stored profile on a pool thread. The class also builds login request parameters
 * and stores the user name and password through ClientConfig.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.common.DeviceIdUtil;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.db.CollectDBHelper;
import com.obbelix.bangbang.db.TestingCenterDBHelper;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixThreadPool;
import com.obbelix.comm.json.JSONToBeanHandler;

import java.util.HashMap;

/**
 * 用户管理
 */
public class UserManager {
    /**
     * A null value means nothing is loaded yet or the user was deleted; the synchronized methods
     * read and write it under the class lock.
     */
    private static UserProfile currentUserProfile;

    private static void saveUserId(String uid) {
        PrefsMgr.putString("user_prefs", "user_id_key", uid);
    }

    public static void asynInitLoginInfo(final UserProfile profile) {
        // This runs on a pool thread, so the caller returns before anything is saved; a null
        // profile changes nothing.
        ObbelixThreadPool.poolExecute(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    return;
                }
                // Starting from the stored profile keeps any fields not copied below at their
                // stored values.
                UserProfile userProfile = getCurUserProfile();
                if (userProfile == null) {
                    userProfile = new UserProfile();
                }
                userProfile.setAvatar(profile.getAvatar());
                userProfile.setAvatarUpdate(profile.getAvatarUpdate());
                userProfile.setClassName(profile.getClassName());
                userProfile.setGrade(profile.getGrade());
                userProfile.setNickName(profile.getNickName());
                userProfile.setSchoolId(profile.getSchoolId());
                userProfile.setSchoolName(profile.getSchoolName());
                userProfile.setUid(profile.getUid());
                userProfile.setHasFeed(profile.getHasFeed());
                userProfile.setPhoneNo(profile.getPhoneNo());
                userProfile.setBirthDate(profile.getBirthDate());
                userProfile.setSex(profile.getSex());
                userProfile.setQQ(profile.getQQ());
                userProfile.setRecordClock(profile.getRecordClock());
                userProfile.setRecordComment(profile.getRecordComment());
                userProfile.setSchoolType(profile.getSchoolType());
                userProfile.setRealName(profile.getRealName());
                userProfile.setRecodeImpression(profile.getRecodeImpression());
                // Writes to the cache and preferences and records the uid, so later getCurUserId
                // calls see the new user.
                saveUserProfile(userProfile);
                // 保存最后一次登陆时间
                ObbelixSetting.saveLastLoginTime(System.currentTimeMillis());
                // These two counts are kept in ObbelixSetting, not in the profile.
                ObbelixSetting.setUserLastMoneyCount(profile.getScoreNum());
                ObbelixSetting.setUserLastSecCount(profile.getSecNum());
                // Both local tables are cleared on every login merge.
                CollectDBHelper.getInstance().deleteAll();
                TestingCenterDBHelper.getInstance().deleteAll();
            }
        });
    }

    private static UserProfile loadUserProfile(String uid) {
        UserProfile userProfile = null;
        // For uid "42" the key is "user_profile_key42"; with no saved uid, getCurUserId returns ""
        // and the key is just "user_profile_key".
        String s = PrefsMgr.getString("user_prefs", "user_profile_key"
                + uid, null);
        if (s != null) {
            try {
                userProfile = JSONToBeanHandler.fromJsonString(s, UserProfile.class);
            } catch (Exception e) {
                BBLog.w("obbelix", e);
                // Unparseable JSON is treated the same as a missing profile.
                userProfile = null;
            }
        }
        return userProfile;
    }

    public static synchronized void deleteCurUserInfo() {
        // The profile key must be built while the uid can still be read, so it comes before the
        // uid and the cache are cleared.
        PrefsMgr.putString("user_prefs", "user_profile_key" + getCurUserId(),
                null);
        PrefsMgr.putString("user_prefs", "user_id_key", null);
        currentUserProfile = null;
    }

    public static synchronized String getCurUserId() {
        if (currentUserProfile != null) {
            return currentUserProfile.getUid();
        }
        // This returns "" when no uid was ever saved or after deleteCurUserInfo.
        return PrefsMgr.getString("user_prefs", "user_id_key", "");
    }

    public static synchronized String getCurUserNickName() {
        String name = null;
        if (currentUserProfile != null) {
            name = currentUserProfile.getNickName();
        } else {
            UserProfile profile = getCurUserProfile();
            if (profile != null) {
                name = profile.getNickName();
            }

        }
        return name;
    }

    public static synchronized UserProfile getCurUserProfile() {
        if (currentUserProfile != null) {
            return currentUserProfile;
        } else {
            // The first load caches the profile and returns a clone; later calls return the cached
            // object itself.
            currentUserProfile = loadUserProfile(getCurUserId());
            return (currentUserProfile != null ? currentUserProfile.clone() : null);
        }
    }

    /**
     * 构建登录请求参数
     */
    public static HashMap<String, String> getUserLoginParams(final Context context,
                                                              final String userName, final String password) {
        // 加上个推推送token
        String getuiDeviceToken = PushManager.getInstance().getClientid(context);
        BBLog.e("GeTuiPushReceiver", "个推getuiDeviceToken " + getuiDeviceToken);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        // The password is sent only as its MD5 hash.
        params.put("password", StringUtil.md5(password));
        // The token is built from the parameters present at this point (the user name and the
        // hashed password), so the push token and device id added below do not feed into it.
        String ack = DeviceIdUtil.buildToken(params);
        if (ack != null) {
            params.put("token", ack);
        }
        if (StringUtil.isNotBlank(getuiDeviceToken)) {
            params.put("getuiDeviceToken", getuiDeviceToken);
        }

        String deviceId = DeviceIdUtil.getDeviceId(context);
        if (deviceId != null) {
            params.put("", deviceId);
        }
        return params;
    }

    /**
     * 获取用户名
     */
    public static String getUserName() {
        return ClientConfig.readStoredValue("user_name_key");
    }

    /**
     * 获取密码
     */
    public static String getUserPassword() {
        return ClientConfig.readStoredValue("user_password_key");
    }

    /**
     * 判断当前用户是否已完善班级信息
     *
     * @return
     */
    public static boolean isCompletedClassInfo() {
        // This reads from preferences directly rather than the cache, and both grade and school
        // name must be non-blank to return true.
        UserProfile userProfile = loadUserProfile(getCurUserId());
        boolean hasValue = false;
        if (userProfile != null && StringUtil.isNotBlank(userProfile.getGrade())
                && StringUtil.isNotBlank(userProfile.getSchoolName())) {
            hasValue = true;
        }
        return hasValue;
    }

    /**
     * 保存用户名
     */
    public static void saveUserName(String userName) {
        ClientConfig.storeValue("user_name_key", userName);
    }

    /**
     * 保存密码
     */
    public static void saveUserPassword(String password) {
        ClientConfig.storeValue("user_password_key", password);
    }

    public static synchronized void saveUserProfile(UserProfile userProfile) {
        if (userProfile != null) {
            // The cache holds the clone rather than the caller's object.
            currentUserProfile = userProfile.clone();
            if (currentUserProfile != null) {
                String userProfileString = currentUserProfile.toString();
                // With a null uid, string concatenation produces the key "user_profile_keynull".
                PrefsMgr.putString("user_prefs", "user_profile_key"
                        + currentUserProfile.getUid(), userProfileString);

                // An empty uid leaves the previously saved uid in place.
                if (!TextUtils.isEmpty(currentUserProfile.getUid())) {
                    saveUserId(currentUserProfile.getUid());
                }
            }
        }
    }
}
