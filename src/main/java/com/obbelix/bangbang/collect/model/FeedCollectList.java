/*
 * Holds a list of FeedCollect entries and a domain; unlike the other collect models, getDomain
 * returns the raw value with no default, so it can be null.
 */
package com.obbelix.bangbang.collect.model;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.FeedCollect;

import java.util.List;

@ObbelixDecrypt("list")
public class FeedCollectList extends BBObject {
    private String domain;
    private List<FeedCollect> list;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<FeedCollect> getList() {
        return list;
    }

    public void setList(List<FeedCollect> list) {
        this.list = list;
    }
}
