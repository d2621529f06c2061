/*
 * Public mutable fields for the current exercise position, its questions and its result.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

/**
 * 存放用户当前进度信息
 *
 */
public class PassInfo implements Serializable {
    private static final long serialVersionUID = 2004111806680150941L;

    // 章节模式
    public static final int TYPE_CHOICE = 1;
    /**
     * The mode codes 1 to 3 match the type values that QuestBean.setDomainAndStyle dispatches on.
     */
    public static final int TYPE_READ_COMPREHENSION = 2;
    public static final int TYPE_CLOZE = 3;

    public int type; //模式
    public int termId; //学期
    public int subjectId; //学科Id
    public int passId; //当前关卡Id
    public int passCount; //全部关卡数量
    public int questIndex; //部分章节关卡里面包含多个题目
    public String sectionId; //章节Id
    public String materialId; //题集Id

    public boolean livable; //是否有直播
    public List<QuestBean> questBeans; //当前关卡的题目
    public ExerciseResultBean resultBean; //练习结果回显信息
    
    /**
     * Starts at -1 rather than 0, so an unset start can be told apart from a real timestamp.
     */
    public long beginTime = -1; // 做题开始时间
}
