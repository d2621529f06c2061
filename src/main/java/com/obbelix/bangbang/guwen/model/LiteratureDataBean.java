/*
 * Wraps a list of classical-text entries, each with an int id and title, author and preview
 * strings.
 */
package com.obbelix.bangbang.guwen.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;
import java.util.List;

/**
 * 文言文列表实体类
 */
public class LiteratureDataBean extends BBObject {

    /**
     * Null until setList runs. getList returns this stored list itself, so changes made through it
     * appear here.
     */
    private List<LiteratureDataListItem> list;

    public List<LiteratureDataListItem> getList() {
        return list;
    }

    public void setList(List<LiteratureDataListItem> list) {
        this.list = list;
    }

    /**
     * 文言文列表项
     */
    public class LiteratureDataListItem implements Serializable {
        /**
         * The class is a non-static inner class, so each item is tied to an enclosing
         * LiteratureDataBean instance and is made through one.
         */
        private int id;
        private String title;
        private String author;
        private String preview;

        public String getAuthor() {
            return author;
        }

        public int getId() {
            return id;
        }

        public String getPreview() {
            return preview;
        }

        public String getTitle() {
            return title;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
