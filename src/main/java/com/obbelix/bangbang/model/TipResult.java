/*
 * Holds flags and counts for share buttons and notification badges. The four share flags have
 * setters and getters, while the tip and red-dot counts can only be read. All are plain ints, so
 * callers must test them against the values listed in the field comments.
 */
package com.obbelix.bangbang.model;

public class TipResult extends BBObject {

    private static final long serialVersionUID = -2471251521094293033L;

    public void setShare(int share) {
        this.share = share;
    }

    public void setShareRel(int shareRel) {
        this.shareRel = shareRel;
    }

    public int getShare() {
        return share;
    }

    public void setOnlyShare(int onlyShare) {
        this.onlyShare = onlyShare;
    }

    public int getShareRel() {
        return shareRel;
    }

    public void setOnlySocial(int onlySocial) {
        this.onlySocial = onlySocial;
    }

    public int getOnlyShare() {
        return onlyShare;
    }

    public int getOnlySocial() {
        return onlySocial;
    }

    /**
     * The fields come after the methods, which Java allows. Like any int field they start at 0,
     * which means hidden for share and shareRel.
     */
    private int share; // 分享按钮状态 0不显示 1显示

    private int shareRel; // 分享相关按钮状态 0不显示0 1显示

    private int onlyShare; // 只有分享 0:都有，1:只有分享

    private int onlySocial; // 只有走社群 0:都有，1:只有走社群

    private int tipCount; // 新消息数目

    private int redDotCount; // 红点提示数目

    private int extraRedDotCount; // 其他红点提示数目

    public int getTipCount() {
        return tipCount;
    }

    public int getRedDotCount() {
        return redDotCount;
    }

    public int getExtraRedDotCount() {
        return extraRedDotCount;
    }

}
