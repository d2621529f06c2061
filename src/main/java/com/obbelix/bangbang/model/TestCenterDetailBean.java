/*
 * Detail of one question-bank entry with its content, domain, appearance count and importance
 * flag. getDomain uses the same default-domain fallback as TestCenterBean. getBeImportant returns
 * the raw 0 or 1 instead of a boolean.
 */
package com.obbelix.bangbang.model;

import android.text.TextUtils;

import com.obbelix.annotation.FieldConfig;

/**
 * 
 * 题库详情实体对象
 * 
 * 
 */
@FieldConfig(fields = { "content", "domain" }, flags = { true, true })
public class TestCenterDetailBean extends BBObject {


    private static final long serialVersionUID = 1052289299963731546L;

    private String domain; // 内容域名
    private String content; // 题库的内容
    private String appearCount; // 出现次数
    private int beImportant; // 0否，1是

    public String getDomain() {
        return TextUtils.isEmpty(domain) ? "http://content.example" : domain;
    }

    public String getContent() {
        return this.content;
    }

    public int getBeImportant() {
        return beImportant;
    }
}
