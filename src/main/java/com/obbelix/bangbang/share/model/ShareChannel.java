package com.obbelix.bangbang.share.model;

/**
 * A share target under the name that some screens use: a {@link ShareType}, whose type is also
 * read as the channel's code.
 */
public class ShareChannel extends ShareType {
    public int code;

    public ShareChannel(int type) {
        this(type, null);
    }

    public ShareChannel(int type, String name) {
        super(type, name);
        this.code = type;
    }

    public static String getChannelName(int type) {
        return getNameByType(type);
    }

    public static String getLabel(int type) {
        return getNameByType(type);
    }
}
