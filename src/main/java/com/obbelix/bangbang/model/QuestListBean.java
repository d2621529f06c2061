/*
 * Holds one level's questions with a shared domain and style. getQuestionList decorates every
 * QuestBean once, on the first call made after domain is set, and then returns the same list.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.ListField;

import java.util.ArrayList;

@ListField(name = "questionList")
public class QuestListBean extends BBObject {

    private static final long serialVersionUID = -6670804718906188229L;

    private boolean livable;//是否有直播服务
    private String domain;
    //同一关卡的题目
    private ArrayList<QuestBean> questionList;
    /**
     * Guards against applying domain and style twice, since QuestBean's decoration changes its
     * text in place.
     */
    private boolean preprocessed = false;
    //风格和字体
    private String style;

    private String getStyle() {
        return style;
    }

    public ArrayList<QuestBean> getQuestionList() {
        if (this.domain != null && questionList != null && !preprocessed) {
            for (int i = 0; i < questionList.size(); i++) {
                QuestBean bean = questionList.get(i);
                bean.setDomainAndStyle(this.domain, getStyle());
            }
            preprocessed = true;
        }
        return questionList;
    }

    public boolean isLivable() {
        return livable;
    }
}
