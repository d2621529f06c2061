/*
 * Keeps the logged-in user's profile in a static field backed by rows in the settings database.
 * saveUserProfile caches a clone and writes the profile under a key built from its uid, plus a
 * separate row holding the current uid; the getters use the cached profile and otherwise reload
 * through that uid row. Methods that touch currentProfile synchronize on the class, so nested
 * calls such as getCurUserNickName into getCurUserProfile reenter the same lock. It also stores
 * the username and password through SoUtil under fixed ids and builds login request parameters.
 */
package com.obbelix.bangbang.common;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.obbelix.bangbang.comm.model.SettingBean;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.DNAUitl;
import com.obbelix.bangbang.db.SettingDBHelper;
import com.obbelix.bangbang.so.SoUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixThreadPool;
import com.obbelix.comm.json.JSONToBeanHandler;

import java.util.HashMap;

/**
 * @Description: 用户信息管理类
 */
public class UserManager {

    /** 当前登录的用户信息 */
    private static UserProfile currentProfile;

    /**
     * 保存用户信息
     *
     * @param profile
     */
    public static synchronized void saveUserProfile(UserProfile profile) {
        if (profile != null) {
            currentProfile = profile.clone();

            if (currentProfile != null) {
                // The profile's toString is what gets saved, and loadUserProfile parses it back as
                // JSON, so toString must keep producing JSON for the round trip to work.
                String prfStr = currentProfile.toString();
                String key = "user_profile_key://" + currentProfile.getUid();
                SettingBean bean = SettingDBHelper.getInstance().find(key);
                // Inserts a new row the first time and updates the existing row after that.
                if (bean == null) {
                    bean = new SettingBean();
                    bean.setKey(key);
                    bean.setValue(prfStr);
                    SettingDBHelper.getInstance().save(bean);
                } else {
                    bean.setValue(prfStr);
                    SettingDBHelper.getInstance().update(bean);
                }
                // An empty uid still saves the profile row but leaves the current-user row
                // unchanged.
                if (!TextUtils.isEmpty(currentProfile.getUid())) {
                    saveCurUserId(currentProfile.getUid());
                }
            }
        }
    }

    private static void saveCurUserId(String uid) {
        SettingBean bean = SettingDBHelper.getInstance().find("user_id_key://");
        if (bean == null) {
            bean = new SettingBean();
            bean.setKey("user_id_key://");
            bean.setValue(uid);
            SettingDBHelper.getInstance().save(bean);
        } else {
            bean.setValue(uid);
            SettingDBHelper.getInstance().update(bean);
        }
    }

    /**
     * 获取当前用户，如果为“释放账号”的登录，此时currentProfile为该用户
     *
     * @return
     */
    public static synchronized UserProfile getCurUserProfile() {
        if (currentProfile != null) {
            return currentProfile;
        } else {
            currentProfile = loadUserProfile(getCurUserId());

            return currentProfile != null ? currentProfile.clone() : null;
        }
    }

    /**
     * 用户是否完善过班级信息
     *
     * @return true 完善了 false 没有完善
     */
    public static boolean isCompletedClassInfo() {
        // Reads storage directly rather than the cache, and both grade and school name must be
        // non-blank to return true.
        UserProfile userProfile = loadUserProfile(getCurUserId());
        if (userProfile != null) {
            // 如果该用户之前是完善过班级信息的，就跳过完善班级，否则依然完善
            if (StringUtil.isNotBlank(userProfile.getGrade()) && StringUtil.isNotBlank(userProfile.getSchoolName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取当前用户登录ID
     *
     * @return
     */
    public static synchronized String getCurUserId() {
        if (currentProfile != null) {
            return currentProfile.getUid();
        } else {
            SettingBean bean = SettingDBHelper.getInstance().find("user_id_key://");
            // Returns an empty string, not null, when no uid has been saved.
            String userId = "";
            if (bean != null) {
                userId = bean.getValue();
            }

            return userId;
        }
    }

    /**
     * 获取当前用户昵称
     *
     * @return
     */
    public static synchronized String getCurUserNickName() {
        if (currentProfile != null) {
            return currentProfile.getNickName();
        } else {
            // 重新加载数据
            UserProfile curUserProfile = getCurUserProfile();
            // Reloading through getCurUserProfile also fills currentProfile, so later calls take
            // the cached branch.
            return curUserProfile != null ? curUserProfile.getNickName() : null;
        }
    }

    /**
     * 清除用户相关信息
     */
    public static synchronized void deleteCurUserInfo() {
        String key = "user_profile_key://" + getCurUserId();
        SettingDBHelper.getInstance().delete(key);
        SettingDBHelper.getInstance().delete("user_id_key://");
        currentProfile = null;
    }

    /**
     * 根据用户ID加载用户信息
     *
     * @param uid
     */
    private static UserProfile loadUserProfile(String uid) {
        String key = "user_profile_key://" + uid;
        SettingBean bean = SettingDBHelper.getInstance().find(key);
        if (bean == null) {
            return null;
        }

        String prfStr = bean.getValue();
        if (StringUtil.isNotBlank(prfStr)) {
            // A parse failure returns null, the same as a missing row or a blank stored value.
            try {
                return JSONToBeanHandler
                        .fromJsonString(prfStr, UserProfile.class);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * 保存用户名到SO
     *
     * @param userName
     */
    public static void saveUserName(String userName) {
        // Saved through SoUtil under the fixed id that getUserName reads back.
        SoUtil.saveValue("2000001", userName);
    }

    /**
     * 从SO读取出用户名
     *
     * @return 用户名
     */
    public static String getUserName() {
        return SoUtil.getValue("2000001");
    }

    /**
     * 保存用户密码到SO
     *
     * @param userPassword
     */
    public static void saveUserPassword(String userPassword) {
        // Saved through SoUtil under the fixed id that getUserPassword reads back.
        SoUtil.saveValue("2000002", userPassword);
    }

    /**
     * 从SO读取出用户密码
     *
     * @return 用户密码
     */
    public static String getUserPassword() {
        return SoUtil.getValue("2000002");
    }

    /**
     * 获取用户登录参数列表
     *
     * @param context
     * @param userName 用户名
     * @param password 登录密码
     * @return
     */
    public static HashMap<String, String> getUserLoginParams(Context context, String userName, String password) {
        String getuiUuid = PushManager.getInstance().getClientid(context);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userName", userName);
        // The password goes into the map only as its MD5 digest.
        paramsMap.put("password", StringUtil.md5(password));
        // The token is computed while the map holds only userName and the hashed password; the
        // push client id and dna are added afterwards and are not in the map the token call sees.
        String token = DNAUitl.getObbelixToken(paramsMap);
        if (token != null) {
            paramsMap.put("token", token);
        }
        // The push client id is sent only when it is non-blank.
        if (StringUtil.isNotBlank(getuiUuid)) {
            paramsMap.put("getuiDeviceToken", getuiUuid);
        }

        String dna = DNAUitl.getDNA(context);
        if (dna != null) {
            paramsMap.put("dna", dna);
        }
        return paramsMap;
    }

    public static void asynInitLoginInfo(UserProfile up) {
        // Returns at once; LoginInfoInitTask runs on the shared thread pool, so its effects may
        // arrive after the caller continues.
        ObbelixThreadPool.poolExecute(new LoginInfoInitTask(up));
    }
}
