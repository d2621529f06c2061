/*
 * Carries upload progress as a current value and its maximum.
 */
package com.obbelix.bangbang.model;

public class Uploading extends BBObject {

    private static final long serialVersionUID = -4578013724308069470L;

    private int progress; // 当前进度
    private int max; // 最大进度

}
