/*
 * Serializable holder for a kick-out notice: a message and the numeric id of a user, read and set
 * through getuId and setuId.
 */
package com.obbelix.bangbang.live.model;

import java.io.Serializable;

public class KickoutReq implements Serializable {


    private String msg;
    private int uId;

    public String getMsg() {
        return msg;
    }

    public int getuId() {
        return uId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }
}
