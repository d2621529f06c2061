/*
 * Serializable holder that groups feeds under a month number with a creation time. Fields are set
 * through the constructor or the setters and are read back as stored.
 */
package com.obbelix.bangbang.history.model;

import com.obbelix.bangbang.comm.model.BaseFeed;

import java.io.Serializable;
import java.util.List;

public class MonthItem implements Serializable {
    private int month;
    private long createTime;
    private List<BaseFeed> collectList;

    /**
     * createTime is a boxed Long unboxed into a long field, so passing null throws
     * NullPointerException.
     */
    public MonthItem(int month, Long createTime, List<BaseFeed> collectList) {
        this.month = month;
        this.createTime = createTime;
        this.collectList = collectList;
    }

    public List<BaseFeed> getCollectList() {
        return collectList;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getMonth() {
        return month;
    }

    public void setCollectList(List<BaseFeed> collectList) {
        this.collectList = collectList;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
