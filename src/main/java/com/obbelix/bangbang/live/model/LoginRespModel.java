/*
 * Holds the integer user id returned on live login, on top of whatever BaseModel supplies.
 */
package com.obbelix.bangbang.live.model;

/**
 * @desc 直播登录成功返回 Modle
 */
public class LoginRespModel extends BaseModel {
    /**
     * 用户id
     */
    private int userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
