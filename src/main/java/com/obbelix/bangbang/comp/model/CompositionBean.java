/*
 * Groups three feed sections for the reading page: a CompositionCardMainBean of model essays, a
 * news list and a recommend list.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.ArrayList;

/**
 * 备注：范读列表实体
 * 
 */
public class CompositionBean extends BBObject {
    /**
     * None of the three fields is initialized, so each getter returns null until its setter runs.
     */
    private CompositionCardMainBean compositionList;// 作文范读

    public CompositionCardMainBean getCompositionList() {
        return this.compositionList;
    }

    private ArrayList<CompositionNewsBean> newsList;// 近期热点

    private ArrayList<CompositionItemBean> recommendList;// 编辑推荐

    /**
     * Returns the stored ArrayList itself, so a caller's changes show in this bean.
     */
    public ArrayList<CompositionNewsBean> getNewsList() {
        return newsList;
    }

    public ArrayList<CompositionItemBean> getRecommendList() {
        return recommendList;
    }

    public void setCompositionList(CompositionCardMainBean compositionList) {
        this.compositionList = compositionList;
    }

    public void setNewsList(ArrayList<CompositionNewsBean> newsList) {
        this.newsList = newsList;
    }

    public void setRecommendList(ArrayList<CompositionItemBean> recommendList) {
        this.recommendList = recommendList;
    }
}
