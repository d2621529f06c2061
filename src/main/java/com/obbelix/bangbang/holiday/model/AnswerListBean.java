/*
 * Holds an unlock state and a list of strings; getIsUnLock and setIsUnLock read and write the
 * unlockState field.
 */
package com.obbelix.bangbang.holiday.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

public class AnswerListBean extends BBObject {

    private int    unlockState;

    /**
     * Stays null until setList is called.
     */
    private List<String> list;

    public AnswerListBean() {
        super();
    }

    public int getIsUnLock() {
        return unlockState;
    }

    public List<String> getList() {
        return list;
    }

    public void setIsUnLock(int isUnLock) {
        this.unlockState = isUnLock;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

}
