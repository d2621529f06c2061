/*
 * A subject with its id, its name and the list of terms under it.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

public class ExerciseSubject extends BBObject {
    private int subjectId;// 学科id
    private String name;// 学科名称
    private List<Term> termList;

    public String getName() {
        return name;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public List<Term> getTermList() {
        return termList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * The list is stored as passed, with no copy, and stays null until this setter is called.
     */
    public void setTermList(List<Term> termList) {
        this.termList = termList;
    }
}
