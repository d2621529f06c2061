/*
 * Serializable push base holding an int type code; the constants name codes 1, 3, 4 and 5, which
 * subclasses such as Message inherit.
 */
package com.obbelix.bangbang.push;

import java.io.Serializable;

/**
 * 推送Bean
 */
public class PushBean implements Serializable {

    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_NOTIFY = 3;
    public static final int TYPE_INNER_MESSAGE = 4;
    public static final int TYPE_RED_POINT_MESSAGE = 5;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
