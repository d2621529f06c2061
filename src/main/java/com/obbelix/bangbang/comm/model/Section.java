/*
 * Holds one section's name, its string sectionId and two int counts, passCount and totalStarNum,
 * each with a getter and setter. The ints default to 0 and the strings to null.
 */
package com.obbelix.bangbang.comm.model;

public class Section extends BBObject {
    private int passCount;

    private String name;

    private String sectionId;

    private int totalStarNum;

    public int getPassCount() {
        return passCount;
    }

    public void setPassCount(int passCount) {
        this.passCount = passCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public int getTotalStarNum() {
        return totalStarNum;
    }

    public void setTotalStarNum(int totalStarNum) {
        this.totalStarNum = totalStarNum;
    }
}
