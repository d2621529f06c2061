/*
 * Wraps one page of collected points together with the domain they share; the list screen copies
 * this domain into each point before saving it locally.
 */
package com.obbelix.bangbang.collect.model;

import android.text.TextUtils;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.CollectCenterBean;

import java.util.List;

/**
 * The mode here is {false, true}, unlike the single-point models, and it is paired with the points
 * list and domain.
 */
@ObbelixDecrypt(mode = {false, true}, value = { "points",
        "domain" })
public class CollectCenterList extends BBObject {
    private List<CollectCenterBean> points;
    private String domain;

    public List<CollectCenterBean> getPoints() {
        return points;
    }

    public void setPoints(List<CollectCenterBean> points) {
        this.points = points;
    }

    public String getDomain() {
        return TextUtils.isEmpty(domain) ? "http://collect.example" : domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
