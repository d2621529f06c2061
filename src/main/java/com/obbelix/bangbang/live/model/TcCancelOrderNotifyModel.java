/*
 * Describes a cancellation of an order: the order number, a numeric reason, and the grade and
 * subject before and after. getCancelReason maps the reason to the Chinese text for it, and the
 * other members are plain accessors.
 */
package com.obbelix.bangbang.live.model;

import java.io.Serializable;

public class TcCancelOrderNotifyModel implements Serializable {

    /**
     * Reason codes. getCancelReason matches the literals 1 and 2, which equal ERROR_SUBJECT and
     * ERROR_GRADE.
     */
    public static final int ERROR_SUBJECT = 1;
    public static final int ERROR_GRADE = 2;
    public static final int TC_EXCEPTION = 3;
    public static final int ERROR_COURSE = 4;

    private String orderNo;
    /**
     * 取消原因
     */
    private int reason;
    /**
     * 老年级
     */
    private int oldGrade;
    /**
     * 新年级
     */
    private int newGrade;
    /**
     * 老科目
     */
    private int oldSubject;
    /**
     * 新科目
     */
    private int newSubject;

    /**
     * Reason 1 gives the unsupported-subject text and 2 gives the wrong-grade text. Any other
     * value, including TC_EXCEPTION (3), ERROR_COURSE (4) or 0, gives the generic cancellation
     * text.
     */
    public String getCancelReason() {
        if (reason == 1) {
            return "额，还不支持该科目";
        } else if (reason == 2) {
            return "年级错误，老师已取消答疑";
        }
        return "老师已取消答疑";
    }

    public int getNewGrade() {
        return newGrade;
    }

    public int getNewSubject() {
        return newSubject;
    }

    public int getOldGrade() {
        return oldGrade;
    }

    public int getOldSubject() {
        return oldSubject;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getReason() {
        return reason;
    }

    public void setNewGrade(int newGrade) {
        this.newGrade = newGrade;
    }

    public void setNewSubject(int newSubject) {
        this.newSubject = newSubject;
    }

    public void setOldGrade(int oldGrade) {
        this.oldGrade = oldGrade;
    }

    public void setOldSubject(int oldSubject) {
        this.oldSubject = oldSubject;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
