/*
 * Pairs an answer id (aid) with an image string, with plain getters and setters.
 */
package com.obbelix.bangbang.holiday.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class AnswerAddBean extends BBObject {

    private String aid;

    private String img;

    public AnswerAddBean() {
        super();
    }

    public String getAid() {
        return aid;
    }

    public String getImg() {
        return img;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setImg(String img) {
        this.img = img;
    }

}
