package com.obbelix.bangbang.comm.model;

/**
 * 弹幕提交返回的response数据
 */
public class DanMuResponse extends BBObject {
    //当前弹幕id
    public String comment_id;
}
