/*
 * Data holder for one term that extends BBObject: an int id, a name, a string material id, an int
 * mapping id and the list of Section objects under it. All of them are set and read through plain
 * accessors with no checks.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

/**
 * 大节对象
 */
public class Term extends BBObject {

    /**
     * Int fields default to 0 when never set, so a 0 here cannot be told apart from an id that was
     * never assigned.
     */
    private int termId;

    private String name;

    private String teachMaterialId;
    /**
     * 小节列表
     */
    private List<Section> sectionList;
    private int mappingId;

    public int getMappingId() {
        return mappingId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list reference itself, so a caller that changes it changes this Term's
     * sections; it is null until set.
     */
    public List<Section> getSectionList() {
        return sectionList;
    }

    public String getTeachMaterialId() {
        return teachMaterialId;
    }

    public int getTermId() {
        return termId;
    }

    public void setMappingId(int mappingId) {
        this.mappingId = mappingId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSectionList(List<Section> sectionList) {
        this.sectionList = sectionList;
    }

    public void setTeachMaterialId(String teachMaterialId) {
        this.teachMaterialId = teachMaterialId;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }

}
