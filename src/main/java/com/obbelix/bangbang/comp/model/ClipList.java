/*
 * Wraps the list of saved clips returned for the clip list; it is null until setList runs.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

/**
 * 备注：文章收藏返回已收藏文章列表
 * 
 */
public class ClipList extends BBObject {

    private List<Clip> list;

    public List<Clip> getList() {
        return list;
    }

    public void setList(List<Clip> list) {
        this.list = list;
    }

}
