/*
 * Read-only pair of an order number and an integer teacher id added to BaseModel. It has no
 * setters, so values come from deserialization.
 */
package com.obbelix.bangbang.live.model;

public class TeacherGrabModel extends BaseModel {
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 老师id
     */
    private int teacherId;

    public String getOrderNo() {
        return orderNo;
    }

    public int getTeacherId() {
        return teacherId;
    }
}
