/*
 * Holds one answer option of a question, keeping its index as text and turning it into an int only
 * when read.
 */
package com.obbelix.bangbang.exercise.model;

import java.io.Serializable;

public class AnswerBean implements Serializable {
    private String index;
    private String content;

    // 选择题答案
    public String getContent() {
        return content;
    }

    /**
     * Parses on every call, so a null or non-numeric index throws NumberFormatException here
     * rather than at set time.
     */
    public int getIdx() {
        return Integer.parseInt(index);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIdx(String index) {
        this.index = index;
    }

}
