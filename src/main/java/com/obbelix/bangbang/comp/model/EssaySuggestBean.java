/*
 * Holds a list of suggestions, each a single title, and flattens them to plain strings through
 * getSuggestWords.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EssaySuggestBean extends BBObject{
    private List<EssaySuggest> list;

    public List<EssaySuggest> getList() {
        return list;
    }

    public void setList(List<EssaySuggest> list) {
        this.list = list;
    }

    /** The suggested titles, in the server's order. */
    public List<String> getSuggestWords() {
        // Builds a fresh list on each call, which is empty when list is null. Titles keep their
        // order, repeats are kept, and a null title adds a null entry.
        List<String> words = new ArrayList<String>();
        if (list != null) {
            for (EssaySuggest suggest : list) {
                words.add(suggest.getTitle());
            }
        }
        return words;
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
