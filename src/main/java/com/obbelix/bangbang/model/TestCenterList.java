/*
 * A list of question-bank entries that share one domain. getDomain falls back to a default content
 * domain when the value is null or empty. The list is returned as it is and may be null.
 */
package com.obbelix.bangbang.model;

import android.text.TextUtils;

import com.obbelix.annotation.FieldConfig;

import java.util.List;

@FieldConfig(fields = { "points", "domain" }, flags = { false, true })
public class TestCenterList extends BBObject {

    private static final long serialVersionUID = -8024724151171513105L;

    private String domain;
    private List<TestCenterBean> points; // 题库实体的list

    public String getDomain() {
        return TextUtils.isEmpty(domain) ? "http://content.example" : domain;
    }

    public List<TestCenterBean> getPoints() {
        return points;
    }
}
