/*
 * Holds one answer id; getId and setId read and write the answerId field.
 */
package com.obbelix.bangbang.holiday.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class AnswerIdBean extends BBObject {
    private String answerId;

    public AnswerIdBean() {
        super();
    }

    public String getId() {
        return answerId;
    }

    public void setId(String id) {
        this.answerId = id;
    }
}
