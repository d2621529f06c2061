/*
 * Read-only count of teachers together with the order number it belongs to, added to BaseModel. It
 * has no setters.
 */
package com.obbelix.bangbang.live.model;

/**
 * Description:推送老师数量
 */
public class TeacherPushModel extends BaseModel {
    /**
     * 老师数量
     */
    private int teacherCount;
    /**
     * 订单号
     */
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public int getTeacherCount() {
        return teacherCount;
    }
}
