/*
 * Pairs an int schoolVersion with a list of ExerciseSubject entries.
 */
package com.obbelix.bangbang.comm.model;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.model.ExerciseSubject;

import java.util.List;

/**
 * The annotation names subjectList as a string, so renaming that field needs the same change here.
 */
@ObbelixDecrypt(value = { "subjectList" })
public class SectionList extends BBObject {
    private int schoolVersion;

    private List<ExerciseSubject> subjectList ;

    public int getSchoolVersion() {
        return schoolVersion;
    }

    public void setSchoolVersion(int schoolVersion) {
        this.schoolVersion = schoolVersion;
    }

    public List<ExerciseSubject> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<ExerciseSubject> subjectList) {
        this.subjectList = subjectList;
    }
}
