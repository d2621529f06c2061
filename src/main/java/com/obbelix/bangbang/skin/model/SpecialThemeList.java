/*
 * Data model for the special theme list that SpecialThemeManager parses from the server reply and
 * converts to and from JSON for caching. It holds a list of themes, each with an id, a name, an
 * active time window, a download address and a version.
 */
package com.obbelix.bangbang.skin.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;
import java.util.List;

/**
 * Extends BBObject; the isSuccess check in SpecialThemeManager comes from that base type.
 */
public class SpecialThemeList extends BBObject {
    /**
     * May be null after parsing, so callers check it before iterating.
     */
    private List<SpecialTheme> list;

    public List<SpecialTheme> getList() {
        return list;
    }

    public void setList(List<SpecialTheme> list) {
        this.list = list;
    }

    /**
     * startTime and endTime form an inclusive window that is compared with the clock divided by
     * 1000. version is compared with the skin manager's applied version to decide whether to
     * download.
     */
    public static class SpecialTheme implements Serializable {
        private String id;
        private String name;
        private long startTime;
        private long endTime;
        private String address;
        private int version;

        public String getAddress() {
            return address;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getVersion() {
            return version;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
