package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;
import java.util.List;

public class EssaySuggestBean extends BBObject{
    private List<EssaySuggest> list;

    public List<EssaySuggest> getList() {
        return list;
    }

    public void setList(List<EssaySuggest> list) {
        this.list = list;
    }

    public static class EssaySuggest implements Serializable{
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
