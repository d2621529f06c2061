/*
 * Question entity extending BBObject that carries the stem as HTML and its answer text.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 题目实体对象
 */
public class Exercise extends BBObject {
    private String stemHtml;
    private String answer;

    public String getAnswer() {
        return answer;
    }

    /**
     * The getter and setter are named Stem_html while the field is stemHtml.
     */
    public String getStem_html() {
        return stemHtml;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setStem_html(String stemHtml) {
        this.stemHtml = stemHtml;
    }
}
