/*
 * Result of creating a share, carrying the new share's number.
 */
package com.obbelix.bangbang.model;

/**
 * 
 * 分享结果
 * 
 */

public class ShareResult extends BBObject {

    private static final long serialVersionUID = -5707775819678947749L;

    private String sid; // 分享编号

}
