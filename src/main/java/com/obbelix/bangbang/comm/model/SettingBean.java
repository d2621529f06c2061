/*
 * Pairs one string key with one string value, with no checks on either, and can be stored or
 * passed whole through Java serialization.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;

public class SettingBean implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
