/*
 * Base for pushed items, carrying an int type that callers compare with the TYPE_ constants. An
 * unset type is 0, which matches none of them.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;

public class PushBean implements Serializable {
    public static final int TYPE_INNER_MESSAGE = 4;
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_NOTIFY = 3;
    public static final int TYPE_RED_POINT_MESSAGE = 5;
    private int type;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
