package com.obbelix.bangbang.common;

import com.obbelix.bangbang.comm.model.UserProfile;

/**
 * After a login, stores the signed-in user's profile, the login time and the user's points and
 * seconds balances.
 */
public class LoginInfoInitTask implements Runnable {
    private final UserProfile profile;

    public LoginInfoInitTask(UserProfile profile) {
        this.profile = profile;
    }

    @Override
    public void run() {
        if (profile == null) {
            return;
        }
        UserManager.saveUserProfile(profile);
        ObbelixSetting.saveLastLoginTime(System.currentTimeMillis());
        ObbelixSetting.setUserLastMoneyCount(profile.getScoreNum());
        ObbelixSetting.setUserLastSecCount(profile.getSecNum());
    }
}
