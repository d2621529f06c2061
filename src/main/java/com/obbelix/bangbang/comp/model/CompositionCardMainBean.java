/*
 * One page of model-essay cards, with a title, a nextNo string and a dateNo string, each with
 * plain accessors.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.ArrayList;

/**
 * 备注：范读列表数据实体
 * 
 */
public class CompositionCardMainBean extends BBObject {
    /**
     * Null until setList runs; the getter hands back this same list.
     */
    private ArrayList<CompositionCardBean> list;
    private String nextNo;
    private String title;
    private String dateNo;

    /**
     * Named getDate_no for the dateNo field, so bean-style access sees date_no.
     */
    public String getDate_no() {
        return dateNo;
    }

    public ArrayList<CompositionCardBean> getList() {
        return list;
    }

    public String getNextNo() {
        return nextNo;
    }

    public String getTitle() {
        return title;
    }

    public void setDate_no(String dateNo) {
        this.dateNo = dateNo;
    }

    public void setList(ArrayList<CompositionCardBean> list) {
        this.list = list;
    }

    public void setNextNo(String nextNo) {
        this.nextNo = nextNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
