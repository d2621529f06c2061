/*
 * Holds a single vote count, vnumber, read and written through a getter and setter.
 */
package com.obbelix.bangbang.holiday.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class VoteBean extends BBObject {
    private int vnumber;

    public int getVnumber() {
        return vnumber;
    }

    public void setVnumber(int vnumber) {
        this.vnumber = vnumber;
    }
}
