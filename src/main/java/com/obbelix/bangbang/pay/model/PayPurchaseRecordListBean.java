/*
 * Wraps the list of purchase records from the server; the no-argument constructor leaves the list
 * null until setList is called.
 */
package com.obbelix.bangbang.pay.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

public class PayPurchaseRecordListBean extends BBObject {
    private List<PayPurchaseRecordListItemBean> list;

    public PayPurchaseRecordListBean() {

    }

    public PayPurchaseRecordListBean(List<PayPurchaseRecordListItemBean> mlist) {
        // Keeps a reference to the given list; it does not copy it.
        this.list = mlist;
    }

    public List<PayPurchaseRecordListItemBean> getList() {
        return list;
    }

    public void setList(List<PayPurchaseRecordListItemBean> list) {
        this.list = list;
    }


}
