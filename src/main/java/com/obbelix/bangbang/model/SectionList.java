/*
 * Holds a textbook version id and the subjects that belong to it. The FieldConfig annotation names
 * subjectList as its configured field.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.FieldConfig;

import java.util.List;

/**
 * 科目列表
 */
@FieldConfig(fields = "subjectList")
public class SectionList extends BBObject {

    private static final long serialVersionUID = -7492747299619331404L;
    private int schoolVersion;// 教材版本id
    private List<ExerciseSubject> subjectList; // 科目列表

    public int getSchoolVersion() {
        return schoolVersion;
    }

    public List<ExerciseSubject> getSubjectList() {
        return subjectList;
    }

}
