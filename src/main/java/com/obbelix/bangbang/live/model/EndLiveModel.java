/*
 * Result of ending a live session, on top of BaseModel's code and error message: explanation time,
 * fee as a float, order number and score, each with a plain getter and setter.
 */
package com.obbelix.bangbang.live.model;

public class EndLiveModel extends BaseModel{

    private int explainTime;
    private float fee;
    private String orderNo;
    private int score;

    public int getExplainTime() {
        return explainTime;
    }

    public float getFee() {
        return fee;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getScore() {
        return score;
    }

    public void setExplainTime(int explainTime) {
        this.explainTime = explainTime;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
