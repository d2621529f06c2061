/*
 * Carries groups of menu-like entries, each with an icon, id, title, subtitle and url. The outer
 * list holds the groups and each inner list holds one group's items in order.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;
import java.util.List;

public class MoreDynamicListBean extends BBObject {
    /**
     * Stays null until setList is called, and the getter hands back this same nested list, not a
     * copy.
     */
    private List<List<MoreItemBean>> list;

    /**
     * Serializable, so an item can be written on its own or inside the list by Java serialization.
     */
    public static class MoreItemBean implements Serializable {
        private String icon;
        private int id;
        private String subTitle;
        private String title;
        private String url;

        public String getIcon() {
            return this.icon;
        }

        public int getId() {
            return this.id;
        }

        public String getSubTitle() {
            return this.subTitle;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public List<List<MoreItemBean>> getList() {
        return this.list;
    }

    public void setList(List<List<MoreItemBean>> list) {
        this.list = list;
    }
}
