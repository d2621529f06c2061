/*
 * Describes one term by its termId, mappingId, name and teaching material id, along with a list of
 * Section entries. It builds on BBObject.
 */
package com.obbelix.bangbang.comm.model;

import java.util.List;

public class Term extends BBObject {
    private int mappingId;
    private String name;
    /**
     * Null until set. The getter returns this same list, so changes made through it show in the
     * term.
     */
    private List<Section> sectionList;
    private String teachMaterialId;
    private int termId;

    public int getMappingId() {
        return this.mappingId;
    }

    public String getName() {
        return this.name;
    }

    public List<Section> getSectionList() {
        return this.sectionList;
    }

    public String getTeachMaterialId() {
        return this.teachMaterialId;
    }

    public int getTermId() {
        return this.termId;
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
