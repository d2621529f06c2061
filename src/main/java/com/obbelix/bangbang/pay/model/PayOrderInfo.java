/*
 * Holds the data of one paid answer session: source, target ids, first-order flag, balance
 * figures, and a balance type that selects the warning text. Of the two constructors, the first
 * sets fid and imgUrl and leaves aid null, while the second sets aid and leaves the other two
 * null. liveStartTime is not set by either constructor, so it stays 0 until setLiveStartTime is
 * called. The timing helpers compare it with DateFormatter.getCurrentTime and divide the
 * difference by 1000 to get seconds.
 */
package com.obbelix.bangbang.pay.model;

import com.obbelix.comm.DateFormatter;

import java.io.Serializable;

public class PayOrderInfo implements Serializable {

    // 剩余时间时分临界值
    public static final int BALANCE_LIMIT_TIME = 120;

    // 课时包支付类型
    private int balanceType;

    private int src;

    private long liveStartTime;

    /**
     * Treated as seconds by getSurplusBalance, which subtracts the elapsed seconds from it.
     */
    private int availableBalance;

    /**
     * Holds the constructor's usedTime argument.
     */
    private int balance;

    private String fid;
    /**
     * 图片URL
     */
    private String imgUrl;
    private String aid;
    private boolean firstOrder;

    public PayOrderInfo(int src, String fid, String imgUrl, boolean isFirstOrder, int usedTime, int availableBalance, int balanceType) {
        this.src = src;
        this.fid = fid;
        this.imgUrl = imgUrl;
        this.aid = null;
        this.firstOrder = isFirstOrder;
        this.balance = usedTime;
        this.availableBalance = availableBalance;
        this.balanceType = balanceType;
    }

    public PayOrderInfo(int src, String aid, boolean isFirstOrder, int usedTime, int availableBalance, int balanceType) {
        this.src = src;
        this.fid = null;
        this.imgUrl = null;
        this.aid = aid;
        this.firstOrder = isFirstOrder;
        this.balance = usedTime;
        this.availableBalance = availableBalance;
        this.balanceType = balanceType;
    }


    public String getAid() {
        return aid;
    }

    public int getAvailableBalance() {
        return availableBalance;
    }

    public int getBalance() {
        return balance;
    }

    public int getBalanceType() {
        return balanceType;
    }

    public String getFid() {
        return fid;
    }

    /**
     * Types 1, 2 and 3 each get their own expiry or low-balance text; any other value gets the
     * default rest reminder. The seconds figure is embedded as given.
     */
    public String getHit(long surplusTime) {
        String hit;
        switch (balanceType) {
            case 1:
                hit = new StringBuffer().append("你的包月即将到期，答疑将在").append(surplusTime).append("秒后断开").toString();
                break;
            case 2:
                hit = new StringBuffer().append("你的限时卡即将到期，答疑将在").append(surplusTime).append("秒后断开").toString();
                break;
            case 3:
                hit = new StringBuffer().append("课时不足啦，答疑将在").append(surplusTime).append("秒后断开").toString();
                break;
            default:
                hit = new StringBuffer().append("让眼睛休息会，答疑将在").append(surplusTime).append("秒后自动断开").toString();
                break;
        }
        return hit;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getLiveStartTime() {
        return liveStartTime;
    }

    public String getLiveTimeHit() {
        // Elapsed seconds since the live start, shown as mm:ss. For example, 125 s gives "02:05".
        // Minutes are not capped at 59, so 3725 s gives "62:05".
        long leaveTime = (DateFormatter.getCurrentTime() - liveStartTime) / 1000;
        long min = leaveTime / 60;
        long sec = leaveTime % 60;
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(min < 10 ? "0" + min : min).append(":").append(sec < 10 ? "0" + sec : sec);
        return strbuf.toString();
    }

    public int getSrc() {
        return src;
    }

    public long getSurplusBalance() {
        // Remaining seconds, for example 300 available minus 120 elapsed gives 180; the result
        // goes negative once the elapsed time exceeds the balance.
        return availableBalance - (DateFormatter.getCurrentTime() - liveStartTime) / 1000;
    }

    public boolean isFirstOrder() {
        return firstOrder;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAvailableBalance(int availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBalanceType(int balanceType) {
        this.balanceType = balanceType;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFirstOrder(boolean firstOrder) {
        this.firstOrder = firstOrder;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLiveStartTime(long liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public void setSrc(int src) {
        this.src = src;
    }
}
