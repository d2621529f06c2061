/*
 * Serializable pair of a numeric push type and message text. It has no setters, so values arrive
 * through deserialization or same-package access.
 */
package com.obbelix.bangbang.live.model;

import java.io.Serializable;

/**
 * Description:服务器推送实体类
 */
public class ServerPushModel implements Serializable {
    int type;
    String msg;

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }
}
