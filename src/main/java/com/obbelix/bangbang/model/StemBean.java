/*
 * Holds a question stem and its content domain. The FieldConfig annotation marks question with a
 * true flag.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.FieldConfig;

/**
 * 
 * 题干
 * 
 */
@FieldConfig(fields = "question", flags = true)
public class StemBean extends BBObject {
    private static final long serialVersionUID = -4721543659138710403L;
    private String question;
    private String domain;

    public String getQuestion() {
        return question;
    }

    public String getDomain() {
        return domain;
    }

}
