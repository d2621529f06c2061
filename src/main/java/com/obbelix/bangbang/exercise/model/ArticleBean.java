/*
 * Holds a reading passage: its title, body text, analysis and attached knowledge points, read and
 * written through plain accessors. QuestBean later rewrites the content in place when it applies a
 * domain and style.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.bangbang.model.KnowledgePointBean;

import java.io.Serializable;
import java.util.List;

public class ArticleBean implements Serializable{
    private String title;
    private String content;         // 文章内容
    private List<KnowledgePointBean> knowledgeList;   // 知识点
    private String analysis;         // 解析

    public String getAnalysis() {
        return analysis;
    }

    public String getContent() {
        return content;
    }

    public List<KnowledgePointBean> getKnowledgeList() {
        return knowledgeList;
    }

    public String getTitle() {
        return title;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    /**
     * QuestBean also calls this to store the content with relative URLs resolved and the style
     * prefixed, so any later read sees the rewritten text.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setKnowledgeList(List<KnowledgePointBean> knowledgeList) {
        this.knowledgeList = knowledgeList;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
