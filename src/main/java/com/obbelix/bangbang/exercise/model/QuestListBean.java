/*
 * A question list response that carries a shared domain and style. The first getQuestionList call
 * with a non-null domain and list applies them to every QuestBean, then a flag stops later calls
 * from repeating it, which would prefix the style twice. The domain and style should therefore be
 * set before that first read.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;

import java.util.ArrayList;

/**
 * 获取的题目列表
 */
@ObbelixDecrypt("questionList")
public class QuestListBean extends BBObject {
    // 域名
    private String domain;
    private String style;

    // 题目列表
    private ArrayList<QuestBean> questionList;

    // 是否是活体
    private boolean livable;

    /**
     * Set once the rewrite has run and never reset, so a list passed to setQuestionList afterwards
     * is returned without domain or style applied.
     */
    private boolean domainApplied = false;

    private String getStyleForQuestions() {
        return style;
    }

    /**
     * @return 域名
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return Question 列表，注意：在返回的所有相对URL字符串前面拼接 domain 部分
     */
    public ArrayList<QuestBean> getQuestionList() {
        // With a null domain nothing is rewritten and the flag stays false, so a read after
        // setDomain can still apply it. A null style is allowed, since QuestBean treats it as "".
        if (domain != null && questionList != null && !domainApplied) {
            for (int i = 0; i < questionList.size(); i++) {
                QuestBean bean = questionList.get(i);
                bean.setDomain(domain, this.getStyleForQuestions());
            }

            domainApplied = true;
        }

        return questionList;
    }

    public String getStyle() {
        return style;
    }

    public boolean isLivable() {
        return livable;
    }

    /**
     * @param domain 域名
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }


    /**
     * @param mLivable 是否是活体章节
     */
    public void setLivable(boolean mLivable) {
        this.livable = mLivable;
    }

    /**
     * @param questionList Question 列表，注意，这应该是去掉域名的纯相对URL字符串
     */
    public void setQuestionList(ArrayList<QuestBean> questionList) {
        this.questionList = questionList;
    }

    /**
     * @param style 样式，加在各题内容前面
     */
    public void setStyle(String style) {
        this.style = style;
    }
}
