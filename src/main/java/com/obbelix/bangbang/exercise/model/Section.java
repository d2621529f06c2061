/*
 * Data holder for one section that extends BBObject: a string id and a name plus two int counters,
 * with plain getters and setters and no checks. The counters read 0 until they are set, and the
 * setters accept any int, negatives included.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 小节对象
 */
public class Section extends BBObject {

    /**
     * 小节ID
     */
    private String sectionId;
    /**
     * 小节名称
     */
    private String name;

    /**
     * 星星总数
     */
    private int totalStarNum;

    /**
     * 闯关成功总数
     */
    private int passCount;

    public String getName() {
        return name;
    }

    public int getPassCount() {
        return passCount;
    }

    public String getSectionId() {
        return sectionId;
    }

    public int getTotalStarNum() {
        return totalStarNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassCount(int passCount) {
        this.passCount = passCount;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setTotalStarNum(int totalStarNum) {
        this.totalStarNum = totalStarNum;
    }
}
