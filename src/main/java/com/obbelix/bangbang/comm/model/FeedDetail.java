/*
 * Adds a question's subject, answer list, social flag, a can-ask-live flag, and teacher and
 * knowledge-point data on top of Feed. clone builds a copy whose answer list is a new list of
 * cloned FeedAnswer entries, so changing the copy's answers leaves the original's untouched. All
 * other fields are copied as super.clone returns them. The ObbelixDecrypt annotation names only
 * answers.
 */
package com.obbelix.bangbang.comm.model;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.comm.BBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情
 */
@ObbelixDecrypt({"answers"})
public class FeedDetail extends Feed implements Cloneable {
    private String domain;//科目编号
    private String list;
    private List<FeedAnswer> answers;//答案列表
    private int hasSocial;
    // 是否可提问
    private boolean liveAble;
    // 先贤老师ID
    private String clzcLiterId;
    // 先贤老师标题
    private String clzcLiterTitle;
    // 知识点名称
    private String pointName;
    // 知识点科目名称
    private String pointSubjectName;

    @Override
    public FeedDetail clone() {
        // obj stays null if super.clone throws CloneNotSupportedException, so a caller can receive
        // null after the warning is logged.
        FeedDetail obj = null;
        try {
            obj = (FeedDetail) super.clone();
            if (answers != null) {
                List<FeedAnswer> tempList = new ArrayList<FeedAnswer>();
                for (FeedAnswer temp : answers) {
                    // Null entries are dropped, so the copy's list can be shorter than the
                    // original: [a, null, b] becomes [a', b'].
                    if (temp != null) {
                        tempList.add(temp.clone());
                    }
                }
                obj.setAnswers(tempList);
            } else {
                // A null answer list stays null in the copy; it does not become an empty list.
                obj.setAnswers(null);
            }
        } catch (CloneNotSupportedException e) {
            BBLog.w("obbelix", e);
        }
        return obj;
    }

    public List<FeedAnswer> getAnswers() {
        return answers;
    }

    public String getClzcLiterId() {
        return clzcLiterId;
    }

    public String getClzcLiterTitle() {
        return clzcLiterTitle;
    }

    public String getDomain() {
        return domain;
    }

    public int getHasSocial() {
        return hasSocial;
    }

    public String getList() {
        return list;
    }

    public String getPointName() {
        return pointName;
    }

    public String getPointSubjectName() {
        return pointSubjectName;
    }

    public boolean isLiveAble() {
        return liveAble;
    }

    public void setAnswers(List<FeedAnswer> answers) {
        this.answers = answers;
    }

    public void setClzcLiterId(String clzcLiterId) {
        this.clzcLiterId = clzcLiterId;
    }

    public void setClzcLiterTitle(String clzcLiterTitle) {
        this.clzcLiterTitle = clzcLiterTitle;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setHasSocial(int hasSocial) {
        this.hasSocial = hasSocial;
    }

    public void setList(String list) {
        this.list = list;
    }

    public void setLiveAble(boolean liveAble) {
        this.liveAble = liveAble;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public void setPointSubjectName(String pointSubjectName) {
        this.pointSubjectName = pointSubjectName;
    }

    @Override
    public String toString() {
        // Builds its text only from Feed's fid, stats, img and text through the inherited getters.
        // None of FeedDetail's own fields appear in it.
        return "fid = " + getFid() + ", stats = " + getStats()
                + ", img = " + getImg() + ", text = " + getText() ;
    }
}
