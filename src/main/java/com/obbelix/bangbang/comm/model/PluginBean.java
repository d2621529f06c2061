/*
 * Wraps a list of PluginInfos, each holding a plugin name, an int version, an onlyWifi flag and a
 * download URL string. The list is stored and returned by reference, with no copy and no null
 * check, so a PluginBean built without setList returns null from getList.
 */
package com.obbelix.bangbang.comm.model;

import java.util.List;

public class PluginBean extends BBObject {
    private List<PluginInfos> list;

    public List<PluginInfos> getList() {
        return list;
    }

    public void setList(List<PluginInfos> list) {
        this.list = list;
    }

    /**
     * Static nested, so it can be built on its own with the public no-arg constructor.
     */
    public static class PluginInfos extends BBObject {

        private String pluginName;

        private int version;

        private boolean onlyWifi;

        private String downLoadUrl;

        public String getDownLoadUrl() {
            return downLoadUrl;
        }

        public void setDownLoadUrl(String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }

        public PluginInfos() {
        }

        public String getPluginName() {
            return pluginName;
        }

        public void setPluginName(String pluginName) {
            this.pluginName = pluginName;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }


        public boolean isOnlyWifi() {
            return onlyWifi;
        }

        public void setOnlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
        }
    }
}
