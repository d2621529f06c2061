/*
 * Read-only snapshot of the user's usable points and seconds, the total free days, the count of
 * exchanged seconds and an overflow flag. There are no setters, so every value comes from outside
 * this class.
 */
package com.obbelix.bangbang.model;

/**
 * 
 * 积分和秒数
 * 
 * 
 */

public class ScoreAndSecBean extends BBObject {
    private static final long serialVersionUID = -3752132125900113210L;
    private int isOverflow;// 秒数是否超过免费使用天数（1超过，0未超过）
    private int freeDays;// 一共可用天数
    private int ticketNum;// 兑换秒数总数( 抵扣搜题卷数量)
    private int scoreNum;// 可用积分
    private int secNum;// 可用秒数

    public int getIsOverflow() {
        return isOverflow;
    }

    public int getFreeDays() {
        return freeDays;
    }

    public int getTicketNum() {
        return ticketNum;
    }

    public int getScoreNum() {
        return scoreNum;
    }

    public int getSecNum() {
        return secNum;
    }
}
