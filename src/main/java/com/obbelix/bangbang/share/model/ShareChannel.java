package com.obbelix.bangbang.share.model;

/**
 * A share target under the name that some screens use: a {@link ShareType}, whose type is also
 * read as the channel's code and as its place in the share sheet.
 */
public class ShareChannel extends ShareType {
    public int code;
    public int priority;

    public ShareChannel(int type) {
        this(type, null);
    }

    public ShareChannel(int type, String name) {
        super(type, name);
        this.code = type;
        this.priority = type;
    }

    public static String getChannelName(int type) {
        return getNameByType(type);
    }

    public static String getLabel(int type) {
        return getNameByType(type);
    }
}
