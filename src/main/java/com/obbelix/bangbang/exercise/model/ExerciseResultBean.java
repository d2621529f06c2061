/*
 * Result of a level: the star count and a score list kept as a single string that this class does
 * not parse.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class ExerciseResultBean extends BBObject {
    private int starNum; // 星数
    private String scoreList;

    public String getScoreList() {
        return scoreList;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setScoreList(String scoreList) {
        this.scoreList = scoreList;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }
}
