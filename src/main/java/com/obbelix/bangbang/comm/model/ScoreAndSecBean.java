/*
 * Plain holder of seven ints: secNum, ticketNum, scoreNum, isOverflow, freeDays and the pCard
 * pair. Each has a matching getter and setter and defaults to 0.
 */
package com.obbelix.bangbang.comm.model;

public class ScoreAndSecBean extends BBObject {
    private int secNum;
    private int ticketNum;
    private int scoreNum;
    /**
     * An int, not a boolean, so callers compare the returned value themselves; nothing here limits
     * it to 0 or 1.
     */
    private int isOverflow;
    private int freeDays;
    private int pCardStatus;     //周期卡状态
    private int pCardDays;       //周期卡天数;

    public int getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(int ticketNum) {
        this.ticketNum = ticketNum;
    }

    public int getScoreNum() {
        return scoreNum;
    }

    public void setScoreNum(int scoreNum) {
        this.scoreNum = scoreNum;
    }

    public int getSecNum() {
        return secNum;
    }

    public void setSecNum(int secNum) {
        this.secNum = secNum;
    }

    public int getIsOverflow() {
        return isOverflow;
    }

    public void setIsOverflow(int isOverflow) {
        this.isOverflow = isOverflow;
    }

    public int getFreeDays() {
        return freeDays;
    }

    public void setFreeDays(int freeDays) {
        this.freeDays = freeDays;
    }

    /**
     * The accessors keep the lowercase p of the field, as getpCardStatus and getpCardDays.
     */
    public int getpCardStatus() {
        return pCardStatus;
    }

    public void setpCardStatus(int pCardStatus) {
        this.pCardStatus = pCardStatus;
    }

    public int getpCardDays() {
        return pCardDays;
    }

    public void setpCardDays(int pCardDays) {
        this.pCardDays = pCardDays;
    }



}
