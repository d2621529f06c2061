/*
 * Page of comment groups with an int lft and a total count that is kept as text and parsed on
 * read.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 备注：文章评论数据
 */
public class CompCommentBean extends BBObject {
    /**
     * Starts as an empty list, so getList returns a non-null list until setList replaces it.
     */
    List<CompComments> list = new ArrayList<CompComments>();
    private int lft;
    /**
     * 总的评论个数
     */
    private String totalCount;

    public int getLft() {
        return lft;
    }

    public List<CompComments> getList() {
        return list;
    }

    /**
     * Parses the stored text: "35" gives 35. Null or non-numeric text gives 0, because parseInt
     * throws NumberFormatException and the catch drops it.
     */
    public int getTotalCount() {
        int count = 0;
        try {
            count = Integer.parseInt(this.totalCount);
        } catch (NumberFormatException e) {
        }
        return count;
    }

    public void setLft(int lft) {
        this.lft = lft;
    }

    public void setList(List<CompComments> list) {
        this.list = list;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
