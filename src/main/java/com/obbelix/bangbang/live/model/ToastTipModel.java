package com.obbelix.bangbang.live.model;

/**
 * A short tip of the session, shown for a while: 1002 tells of the connection, 1003 of the
 * device's volume.
 */
public class ToastTipModel {
    public static final int TYPE_CONNECTION = 1002;
    public static final int TYPE_VOLUME = 1003;

    private final int type;
    private final String msg;

    public ToastTipModel(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
