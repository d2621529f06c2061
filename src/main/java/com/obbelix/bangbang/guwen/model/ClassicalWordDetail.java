/*
 * Simple holder of an int id and an info string, with plain getters and setters and no checks on
 * the values.
 */
package com.obbelix.bangbang.guwen.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 释义
 */
public class ClassicalWordDetail extends BBObject {

    private int id;

    private String info;

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
