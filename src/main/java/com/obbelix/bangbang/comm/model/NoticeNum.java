/*
 * Carries a single count, number, which stays 0 until setNumber is called.
 */
package com.obbelix.bangbang.comm.model;

public class NoticeNum extends BBObject {

    private int number;

    public NoticeNum() {
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
