/*
 * One term volume of a textbook: ids for the term, its mapping and the teaching material, a name
 * and the list of sections, all read-only here.
 */
package com.obbelix.bangbang.model;

import java.util.List;

/**
 * 
 * 上下册
 * 
 */
public class Term extends BBObject {

    private static final long serialVersionUID = 3573466872651447634L;

    private int termId;
    private int mappingId;
    private String name;
    private String teachMaterialId;
    private List<Section> sectionList;// 章节

    public int getTermId() {
        return termId;
    }

    public int getMappingId() {
        return mappingId;
    }

    public String getTeachMaterialId() {
        return teachMaterialId;
    }

    public String getName() {
        return name;
    }

    public List<Section> getSectionList() {
        return sectionList;
    }

}
