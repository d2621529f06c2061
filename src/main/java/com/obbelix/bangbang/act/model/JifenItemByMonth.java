/*
 * Groups JifenItem records under one createTime string. The constructor stores the given list by
 * reference, so later changes to that list show through here.
 */
package com.obbelix.bangbang.act.model;

import java.io.Serializable;
import java.util.List;

public class JifenItemByMonth implements Serializable
{
    public String createTime;
    public List<JifenItem> purchaseRecordList;  // 兑换订单

    public JifenItemByMonth(String createTime, List<JifenItem> purchaseRecordList)
    {
        this.createTime = createTime;
        this.purchaseRecordList = purchaseRecordList;
    }
}
