/*
 * One chapter in a term's section list, exposing its id, name and star total. The star total is
 * the only field with a setter.
 */
package com.obbelix.bangbang.model;

/**
 * 
 * 章节
 * 
 */
public class Section extends BBObject {

    private static final long serialVersionUID = 6243988852688648175L;

    private String sectionId;
    private int passCount;
    private String name;
    private int totalStarNum;

    public void setTotalStarNum(int totalStarNum) {
        this.totalStarNum = totalStarNum;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getName() {
        return name;
    }

    public int getTotalStarNum() {
        return totalStarNum;
    }
}
