/*
 * Maps the tab list response. TabListBean wraps a ListBean, which wraps one TableBean describing a
 * single configurable tab: its title, normal and highlighted icon URLs, link and navigation-bar
 * flag. TabPresenter.cacheTabList converts the TableBean back to JSON for storage and uses its two
 * icon URLs to download and cache the images.
 */
package com.obbelix.bangbang.home.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;

public class TabListBean extends BBObject {

    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    /**
     * Middle layer that holds only the table; if it or its table is null, TabPresenter clears the
     * saved tab data.
     */
    public static class ListBean implements Serializable{
        private TableBean table;

        public TableBean getTable() {
            return table;
        }

        public void setTable(TableBean table) {
            this.table = table;
        }

        /**
         * The one tab described by the response. It is Serializable, like the other nested beans,
         * and every field starts as null, or 0 for showNavbar, until it is set.
         */
        public static class TableBean implements Serializable {
            /**
             * 标题
             */

            private String content;

            /**
             * 高亮icon
             */
            private String iconHighlight;

            /**
             * icon
             */
            private String icon;

            /**
             * 链接
             */
            private String link;

            /**
             * 是否有标题栏
             */
            private int showNavbar;

            public String getContent() {
                return content;
            }

            public String getIcon() {
                return icon;
            }

            /**
             * The accessor names use underscores while the field is iconHighlight; callers must
             * use these names.
             */
            public String getIcon_Highlight() {
                return iconHighlight;
            }

            public String getLink() {
                return link;
            }

            /**
             * Stored as an int, not a boolean; it reads 0 when the response did not set it.
             */
            public int getShow_navbar() {
                return showNavbar;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setIcon_Highlight(String icon_Highlight) {
                this.iconHighlight = icon_Highlight;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public void setShow_navbar(int show_navbar) {
                this.showNavbar = show_navbar;
            }
        }
    }

}
