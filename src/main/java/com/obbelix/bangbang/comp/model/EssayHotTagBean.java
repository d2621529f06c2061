/*
 * Holds a list of hot tags, each just a keywords string. The list is stored as given and is null
 * until set. EssayHotTag implements Serializable, while the wrapper extends BBObject.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;
import java.util.List;

public class EssayHotTagBean extends BBObject {

    private List<EssayHotTag> list;

    public List<EssayHotTag> getList() {
        return list;
    }

    public void setList(List<EssayHotTag> list) {
        this.list = list;
    }

    public static class EssayHotTag implements Serializable{
        private String keywords;

        public String getKeywords() {
            return keywords;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }
    }
}
