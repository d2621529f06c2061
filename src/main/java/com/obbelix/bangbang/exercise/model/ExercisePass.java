/*
 * One level entry that pairs a pass id with the number of stars earned; PassList holds a list of
 * these.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class ExercisePass extends BBObject{

    private int passId;
    private int starNum;

    public int getPassId() {
        return passId;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setPassId(int passId) {
        this.passId = passId;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }
}
