package com.obbelix.bangbang.common;

import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.UserManager;

/**
 * The signed-in user under the names that the newer screens use; the user is the one that
 * {@link UserManager} keeps.
 */
public class UserInfo2 {

    public static String getUserId() {
        return UserManager.getCurUserId();
    }

    public static String getUid() {
        return UserManager.getCurUserId();
    }

    public static UserProfile getProfile() {
        return UserManager.getCurUserProfile();
    }

    public static UserProfile getUserProfile() {
        return UserManager.getCurUserProfile();
    }

    public static UserProfile getUserInfo() {
        return UserManager.getCurUserProfile();
    }

    public static UserProfile getCurrent() {
        return UserManager.getCurUserProfile();
    }

    public static UserProfile getCurrentUser() {
        return UserManager.getCurUserProfile();
    }

    public static void saveUserProfile(UserProfile profile) {
        UserManager.saveUserProfile(profile);
    }

    public static void saveProfile(UserProfile profile) {
        UserManager.saveUserProfile(profile);
    }

    public static void updateUserInfo(UserProfile profile) {
        UserManager.saveUserProfile(profile);
    }

    public static String getNickName() {
        return UserManager.getCurUserNickName();
    }

    /** The phone number bound to the account; null without a user. */
    public static String getBindPhone() {
        UserProfile profile = UserManager.getCurUserProfile();
        return profile == null ? null : profile.getPhoneNo();
    }

    public static void saveBindPhone(String phone) {
        UserProfile profile = UserManager.getCurUserProfile();
        if (profile != null) {
            profile.setPhoneNo(phone);
            UserManager.saveUserProfile(profile);
        }
    }

    public static String getUserName() {
        return UserManager.getUserName();
    }

    public static String getPassword() {
        return UserManager.getUserPassword();
    }

    /**
     * The secret that signs the user in to other services with the user name: the stored password.
     */
    public static String getToken() {
        return UserManager.getUserPassword();
    }

    /**
     * Stores a changed login name and password; a null leaves that one as it was.
     */
    public static void updateLoginName2(String userName, String password) {
        if (userName != null) {
            UserManager.saveUserName(userName);
        }
        if (password != null) {
            UserManager.saveUserPassword(password);
        }
    }

    /** Whether the account has a password of this app, which logout and password checks ask. */
    public static void setHasPassword(boolean hasPassword) {
        PrefsMgr.putBoolean(PrefsMgr.TABLE_USER, PrefsMgr.USER_LOGIN_PASSWORD_IS_OBBELIX_KEY, hasPassword);
    }
}
