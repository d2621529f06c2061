/*
 * Holds the QQ and WeChat status codes as plain ints, with getters and no setters.
 */
package com.obbelix.bangbang.model;

public class ShareStatus extends BBObject {

    private static final long serialVersionUID = -3996123516268692600L;
    private int qqStatus;// qq的状态
    private int wxStatus;// 微信的状态

    public int getQqStatus() {
        return qqStatus;
    }

    public int getWxStatus() {
        return wxStatus;
    }

}
