/*
 * One setting stored as a key and value pair. Both parts are strings and can be set freely, so the
 * caller must parse any numeric or boolean value.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

/**
 * 
 * 设置项
 * 
 */
public class SettingBean implements Serializable {

    private static final long serialVersionUID = -1972409643356729767L;

    private String key; // 设置项

    private String value; // 设置项的值

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
