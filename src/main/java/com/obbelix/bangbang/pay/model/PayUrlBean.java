/*
 * Server model with three strings, url, prepay and month, and plain accessors.
 */
package com.obbelix.bangbang.pay.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class PayUrlBean extends BBObject {

    private String url;
    private String prepay;
    private String month;

    public String getMonth() {
        return month;
    }

    public String getPrepay() {
        return prepay;
    }

    public String getUrl() {
        return url;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setPrepay(String prepay) {
        this.prepay = prepay;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
