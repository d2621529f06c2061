/*
 * Wraps a string key-value map of configuration parameters; the map is null until setKvList is
 * called.
 */
package com.obbelix.bangbang.comm.model;

import java.util.Map;

/**
 * 配置信息模型
 */
public class ConfigParamList extends BBObject {
    private Map<String, String> kvList;

    public Map<String, String> getKvList() {
        return kvList;
    }

    public void setKvList(Map<String, String> kvList) {
        this.kvList = kvList;
    }
}
