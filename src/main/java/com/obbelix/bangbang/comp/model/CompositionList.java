/*
 * Groups one page of composition results with the tags, category tags and tag list that come with
 * it, plus a session id string. Each getter returns its field as last set, or null before that.
 * The setters store the given lists without copying them.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

public class CompositionList extends BBObject {
    private List<Composition> list;
    private List<CompositionTag> tags;
    private String sessionId;
    private List<CatTag> catList;
    private List<ComposTag> tagList;

    public List<CatTag> getCatList() {
        return catList;
    }

    public List<Composition> getList() {
        return list;
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<ComposTag> getTagList() {
        return tagList;
    }

    public List<CompositionTag> getTags() {
        return tags;
    }

    public void setCatList(List<CatTag> catList) {
        this.catList = catList;
    }

    public void setList(List<Composition> list) {
        this.list = list;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTagList(List<ComposTag> tagList) {
        this.tagList = tagList;
    }

    public void setTags(List<CompositionTag> tags) {
        this.tags = tags;
    }

}
