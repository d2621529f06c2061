/*
 * Mutable state for one level in play: where it sits, its question type, its questions and result,
 * and progress such as the start time and the current question index.
 */
package com.obbelix.bangbang.exercise.model;

import java.io.Serializable;
import java.util.List;

public class PassInfo implements Serializable {


    /**
     * Matches the type codes that QuestBean uses to choose how to rewrite its content.
     */
    public static final int TYPE_CHOICE = 1; // 选择题
    public static final int TYPE_READ_COMPREHENSION = 2; // 阅读理解
    public static final int TYPE_CLOZE = 3;// 完型填空

    public int passCount; // 关卡总数

    public int passId; // 关卡id
    public String sectionId;
    public String materialId;
    public int subjectId;
    public int termId;

    public int type; // 题类型
    public boolean livable; // 是否是活体章节

    /**
     * -1 means no start time has been recorded yet.
     */
    public long beginTime = -1; // 记录题开始做的时间

    public List<QuestBean> questBeans; // 一个关卡的所有题都在这里面
    public ExerciseResultBean resultBean; // 关卡对应的成绩

    public int questIndex; // 记录了是第几题

}
