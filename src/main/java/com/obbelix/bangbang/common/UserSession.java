package com.obbelix.bangbang.common;

import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.model.UserProfile;

/**
 * The signed-in user for the older screens, which read the profile as
 * {@link com.obbelix.bangbang.model.UserProfile}: the same user that {@link UserManager} keeps,
 * carried across by {@link BeanCopier}.
 */
public class UserSession {

    public static String getUserId() {
        return UserManager.getCurUserId();
    }

    public static String getUid() {
        return UserManager.getCurUserId();
    }

    public static String getAccountId() {
        return UserManager.getCurUserId();
    }

    public static String getCurrentUser() {
        return UserManager.getCurUserId();
    }

    public static boolean isLoggedIn() {
        return UserManager.getCurUserProfile() != null;
    }

    /** The current profile; null when no user is signed in. */
    public static UserProfile getProfile() {
        com.obbelix.bangbang.comm.model.UserProfile profile = UserManager.getCurUserProfile();
        return BeanCopier.copy(profile, UserProfile.class);
    }

    public static UserProfile getUserProfile() {
        return getProfile();
    }

    public static UserProfile getInstance() {
        return getProfile();
    }

    public static void saveProfile(UserProfile profile) {
        if (profile != null) {
            UserManager.saveUserProfile(BeanCopier.copy(profile, com.obbelix.bangbang.comm.model.UserProfile.class));
        }
    }

    public static void setBindPhone(String phone) {
        UserInfo2.saveBindPhone(phone);
    }

    /** Whether the user has given a grade and a school. */
    public static boolean isProfileComplete() {
        return UserManager.isCompletedClassInfo();
    }

    public static boolean isInfoComplete() {
        return UserManager.isCompletedClassInfo();
    }

    public static String getUserName() {
        return UserManager.getUserName();
    }

    public static String getPassword() {
        return UserManager.getUserPassword();
    }

    public static String getToken() {
        return UserInfo2.getToken();
    }

    public static void clear() {
        UserManager.deleteCurUserInfo();
    }
}
