/*
 * Identifies a chapter by subject, term, material and section ids, plus its display name. The
 * fields are public and also have getters and setters, so direct access and the accessors read and
 * write the same values.
 */
package com.obbelix.bangbang.exercise.model;

import java.io.Serializable;

public class ChapterInfo implements Serializable {
    public int subjectId;
    public int termId; // 学期序号
    public String materialId;
    public String sectionId; // 章节id
    public String sectionName; // 章节名称


    /**
     * The only constructor takes all five values in field order, so every instance starts with
     * each field assigned, possibly to null.
     */
    public ChapterInfo(int subjectId, int termId, String materialId,
                       String sectionId, String sectionName) {
        this.subjectId = subjectId;
        this.termId = termId;
        this.materialId = materialId;
        this.sectionId = sectionId;
        this.sectionName = sectionName;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTermId() {
        return termId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }
}
