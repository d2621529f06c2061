/*
 * One question-bank entry: its content and domain, subject, point name, importance, creation time
 * and a favourite flag. Most fields have setters, but star has none and starts at 0, so isStar
 * stays false unless the value is filled from outside the class. getDomain and the two boolean
 * getters translate raw fields instead of returning them as stored.
 */
package com.obbelix.bangbang.model;

import android.text.TextUtils;

import com.obbelix.annotation.FieldConfig;

import java.io.Serializable;

/**
 * 
 * 题库实体对象
 * 
 * 
 */
@FieldConfig(fields = { "content", "domain" }, flags = { true, true })
public class TestCenterBean extends BBObject implements Serializable {

    private static final long serialVersionUID = 4291380710957063545L;
    private String domain; // 内容域名
    private String subject;
    private String content; // 题库的内容
    private String pointName; // 题目名称
    private int beImportant; // 0否，1是
    private long createTime;
    private int star = 0; // 0为未收藏，1为收藏

    public void setBeImportant(int beImportant) {
        this.beImportant = beImportant;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDomain() {
        // A null or empty domain falls back to a fixed default content domain, so setDomain(null)
        // reads back as that default and never as an empty host.
        return TextUtils.isEmpty(domain) ? "http://content.example" : domain;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return this.content;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getPointName() {
        return this.pointName;
    }

    public boolean isImportant() {
        // Only exactly 1 counts as important; 0 or any other value gives false.
        return beImportant == 1;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public boolean isStar() {
        return star == 1;
    }
}
