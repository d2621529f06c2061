/*
 * Holds a list of special themes. Each SpecialTheme carries an id, an address, a start time, an
 * end time, a name and a version.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class SpecialThemeList extends BBObject {

    private static final long serialVersionUID = -1145260345284564100L;
    private List<SpecialTheme> list;

    public List<SpecialTheme> getList() {
        return list;
    }

    public static class SpecialTheme implements Serializable {

        private static final long serialVersionUID = -2494022440663965631L;
        private String id;
        private String address;
        /**
         * The class only stores the bounds of the time window and never compares them with the
         * current time.
         */
        private long startTime;
        private long endTime;
        private String name;
        private int version;

        public String getId() {
            return id;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getAddress() {
            return address;
        }

        public int getVersion() {
            return version;
        }
    }
}
