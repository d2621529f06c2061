/*
 * One question about a passage, with its answer options, the correct option index, an analysis and
 * the option the user picked.
 */
package com.obbelix.bangbang.exercise.model;

import java.io.Serializable;
import java.util.List;

public class ArticleQuestBean implements Serializable {
    private String question;                    // 文章问题
    private List<AnswerBean> answerList;           // 问题对应下的答案列表
    private int correctAnswerIdx;
    private String analysis;
    /**
     * Stays -1 until the user picks an option, so -1 reads as unanswered.
     */
    private int userAnswerIndex = -1; // 用户回答序号

    public String getAnalysis() {
        return analysis;
    }

    /**
     * Returns the stored list itself, so QuestBean rewriting each AnswerBean's content through
     * this getter changes the options this bean holds.
     */
    public List<AnswerBean> getAnswerList() {
        return answerList;
    }

    public int getCorrectAnswerIdx() {
        return correctAnswerIdx;
    }

    public String getQuestion() {
        return question;
    }

    public int getUserAnswerIndex() {
        return userAnswerIndex;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setAnswerList(List<AnswerBean> answerList) {
        this.answerList = answerList;
    }

    public void setCorrectAnswerIdx(int correctAnswerIdx) {
        this.correctAnswerIdx = correctAnswerIdx;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setUserAnswerIndex(int userAnswerIndex) {
        this.userAnswerIndex = userAnswerIndex;
    }


}
