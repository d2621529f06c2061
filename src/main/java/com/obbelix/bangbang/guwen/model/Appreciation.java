/*
 * Plain data holder pairing an int id with a content string; the id starts at zero and the content
 * at null until their setters run.
 */
package com.obbelix.bangbang.guwen.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class Appreciation extends BBObject {

    private int id;

    private String content;

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }
}
