/*
 * Holds two separate ClassicalWordBean lists, substantives and functions, with plain accessors.
 * Either list stays null until its setter runs.
 */
package com.obbelix.bangbang.guwen.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

/**
 * 古文
 */
public class ClassicalWordsResponse extends BBObject {

    private List<ClassicalWordBean> substantives;

    /**
     * Kept apart from substantives, although both lists use the same bean type.
     */
    private List<ClassicalWordBean> functions;

    public List<ClassicalWordBean> getFunctions() {
        return functions;
    }

    public List<ClassicalWordBean> getSubstantives() {
        return substantives;
    }

    public void setFunctions(List<ClassicalWordBean> functions) {
        this.functions = functions;
    }

    public void setSubstantives(List<ClassicalWordBean> substantives) {
        this.substantives = substantives;
    }
}
