/*
 * Holds the wording and category of the most recently submitted question stem. The class-level
 * ObbelixDecrypt annotation names the question field with mode true; beyond that, the fields are
 * plain properties.
 */
package com.obbelix.bangbang.live.model;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;

/**
 * @Description 最后一次提交的问题题干实体类.
 */
@ObbelixDecrypt(value = "question", mode = true)
public class StemBean extends BBObject {

    private String question;
    private String domain;

    public String getDomain() {
        return domain;
    }

    public String getQuestion() {
        return question;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
